/*
 * Empty subclass of the Dianle offer service; FirstActivity.initAd registers it by its full class
 * name.
 */
package lqs.kaisi.ad;

import com.lqskaisid.DianleOfferHelpService;

public class MyService extends DianleOfferHelpService {

}
