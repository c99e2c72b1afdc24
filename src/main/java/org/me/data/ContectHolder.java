/*
 * Pairs a display name with an optional drawable built from a bitmap through the context's
 * resources; a null bitmap leaves any earlier drawable in place.
 */
package org.me.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class ContectHolder
{
    public String mName;
    public BitmapDrawable mDrawable;

    public ContectHolder(String name)
    {
        mDrawable = null;
        mName = name;
    }

    public void setBitmap(Context contex, Bitmap bitmap)
    {
        if(bitmap != null) mDrawable = new BitmapDrawable(contex.getResources(), bitmap);
    }

    public String toString()
    {
        return "ContectHolder{Name="+mName+", Drawable="+mDrawable+"}";
    }
}
