/*
 * Draws short-lived shrinking sprites inside a width×height clip. add records a point with a
 * bitmap index, and each paint draws that bitmap inset on every side by the point's translating
 * value, then grows the inset by 5. move drops points whose inset has passed half the bitmap
 * width.
 */
package lqs.kaisi.gfddx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Vector;

public class Bomb {
	int width;
	int height;
	Bitmap []bitmap;
	Vector<Point> vector = new Vector<Point>();
	public Bomb(Bitmap []mb,int w,int h)
	{
		this.bitmap = mb;
		this.width = w;
		this.height = h;
	}
	public void add(int x,int y,int type)
	{
		vector.addElement(new Point(x,y,type));

	}
	public void move()
	{
		for(int i=0;i<vector.size();i++)
		{
			// With a 40-px bitmap, paints draw at insets 0 through 20 and the next move sees 25 >
			// 20; the i-- keeps the loop on the element that shifted into the removed slot.
			if(vector.get(i).translating>bitmap[vector.get(i).type].getWidth()/2)
				vector.remove(i--);

		}
		vector.trimToSize();
	}
	public void paint(Canvas canvas,Paint paint)
	{
		canvas.save();
		canvas.clipRect(0, 0, width, height);
		for(int i=0;i<vector.size();i++)
		{
			canvas.drawBitmap(bitmap[vector.get(i).type], null,
					new Rect(vector.get(i).x+vector.get(i).translating,
							vector.get(i).y+vector.get(i).translating,
							vector.get(i).x+bitmap[vector.get(i).type].getWidth()-vector.get(i).translating,
							vector.get(i).y+bitmap[vector.get(i).type].getHeight()-vector.get(i).translating), paint);
			vector.get(i).translating+=5;
		}
		canvas.restore();
	}
	class Point
	{
		int x;
		int y;
		int translating;
		int type;
		Point(int x, int y,int type){
			this.x = x;
			this.y = y;
			this.type=type;
		}
	}

}
