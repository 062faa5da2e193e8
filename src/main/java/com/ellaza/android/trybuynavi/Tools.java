package com.ellaza.android.trybuynavi;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Tools 
{
	/**
	 * Integer division rounded up for non-negative source, e.g. ceil(7,2)=4 and ceil(6,2)=3. A
	 * factor of 0 throws ArithmeticException.
	 */
	public static int ceil(int source,int  factor)
	{
		int tmp = source%factor;
		if(tmp != 0)
		{
			return source/factor +1;
		}
		return source/factor;
	}
	
	
	/**
	 * Returns null when decoding throws. The stream is closed in every case.
	 */
	public static final Drawable byteToDrawable(byte[] bytes)
    {
		InputStream is= new BufferedInputStream(new ByteArrayInputStream(bytes));
    	try
    	{
    		return Drawable.createFromStream(is, "drawable"); 
    	}
    	catch (Exception e)
    	{
			return null;
		}
    	finally
    	{
    		if(is != null)
    		{
    			try {
					is.close();
				} catch (Exception e) {
				}
        	}
		}
    }
	
	public static String formatStr(String str)
	{
		// The literal text "null" is treated like a missing value.
		if(str == null || "null".equals(str))
			return "";
		
		return str;
	}
	
	/**
	 * 
	 * @param x1 the former point.x
	 * @param y1 the former point.y
	 * @param x2 the latter point.x
	 * @param y2 the latter point.y
	 * @return the angle of the vector(x1,y1)-->(x2,y2)
	 * [0,360)
	 */
    public static double toAngle(float x1,float y1,float x2,float y2) 
    {
		 // For a vertical vector the result is 90 when y2>=y1, which includes identical points,
		 // and 270 otherwise. For example, (0,0)->(1,-1) gives 360-45=315.
		 double ori = 90;
		 if(x1 !=x2)
		 {
			double x = Math.abs(x1 - x2);
			double y = Math.abs(y1 - y2);
			
			if(x2 >= x1)
			{
				if(y2 >= y1)
				{
					ori = Math.atan(y/x) / Math.PI * 180f;
				}
				else
				{
					ori = 360 - Math.atan(y/x) / Math.PI * 180f;
				}
			}
			else
			{
				if(y2 >= y1)
				{
					ori = 180 - Math.atan(y/x) / Math.PI * 180f;
				}
				else
				{
					ori = 180+ Math.atan(y/x) / Math.PI * 180f;
				}
			}
			
		}
		else if(y2 < y1)
		{
			ori = 270;
		}
		return ori;
	}
    
    /**
	 * 
	 * @param x1 the former point.x
	 * @param y1 the former point.y
	 * @param x2 the latter point.x
	 * @param y2 the latter point.y
	 * @return the distance of the point(x1,y1) & (x2,y2) 
	 */
    public static float distance(float x1,float y1,float x2,float y2)
    {
        float x = x1-x2;
        float y = y1-y2 ;
        return FloatMath.sqrt( x*x + y*y);
    }
    
    /**
	 * 
	 * @param x1 the former point.x
	 * @param y1 the former point.y
	 * @param x2 the latter point.x
	 * @param y2 the latter point.y
	 * @return the center PointF
	 */
    public static PointF getCenterPoint(float x1,float y1,float x2,float y2)
    {
    	float x = (x1-x2)/2f + x2;
    	float y = (y1-y2)/2f + y2;
    	return new PointF(x,y);
    }
    
    /**
	 * 
	 * @param angle an angle,like 0,90,180,270..
	 * @return the ImageId which is prepared to display 
	 */
    public static int angle2ImageID(int angle)
    {
    	int nRe=0;
    	
    	// Rotates by 90 and wraps once, so only angles from -450 to 629 land in [0,360). Each step
    	// is 10 degrees, giving 0..35. For example, 0 becomes 90 and then 9, and 265 becomes 355,
    	// then 35.5, which rounds to 36 and wraps to 0.
    	int tmpOri = 90 + angle;
    	if(tmpOri<0)
    		tmpOri += 360;
    	if(tmpOri>=360)
    		tmpOri -= 360;
    	nRe = (int) Math.round(tmpOri/10.0);
    	if(nRe==36)nRe=0;
    	return nRe;
    }
	
	
}
