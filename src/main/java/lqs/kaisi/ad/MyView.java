/*
 * Empty subclass of the Dianle offer activity; FirstActivity.initAd registers it by its full class
 * name.
 */
package lqs.kaisi.ad;

import com.lqskaisid.DianleOfferActivity;

public class MyView extends DianleOfferActivity {

}
