package com.f1j.swing.tools;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class Preferences 
{

    /**
     * set bounds of other rectangle if they are valid
     * @param abBounds int array that describes rectangle
     * @param rBounds  other rectangle that will be modified
     */
    protected void setBounds(int[] abBounds, Rectangle rBounds) {
        // Arrays that are null or not of length 4 leave rBounds unchanged.
        if (abBounds != null && abBounds.length == 4) {
            rBounds.setBounds(abBounds[0],
                              abBounds[1],
                              abBounds[2],
                              abBounds[3]);
            checkBounds(rBounds);
        }
    }

    /**
     * returns int array that contains rectangles bounds
     * @param rBounds rectangle whose bounds has to be returned 
     * @return int[4] array; first two elements are X and Y, second are width and height
     */
    protected int[] getIntArray(Rectangle rBounds) {
        int[] abBounds = new int[4];

        abBounds[0] = rBounds.x;
        abBounds[1] = rBounds.y;
        abBounds[2] = rBounds.width;
        abBounds[3] = rBounds.height;
        
        return abBounds;        
    }
    /**
     * Check bounds of rectangle againts desktop bounds
     * @param rect Rectangle to be validated
     */
    protected void checkBounds(Rectangle rect)
    {
        // Size is clamped first, so the position range below is never negative; e.g. width 2000 on
        // a 1280 screen becomes 1280 and x becomes 0.
        Dimension dimSize = findScreenSize();
        rect.width=com.f1j.math.Math.bound(0,rect.width,dimSize.width);
        rect.height=com.f1j.math.Math.bound(0,rect.height,dimSize.height);
        rect.x=com.f1j.math.Math.bound(0,rect.x,dimSize.width-rect.width);
        rect.y=com.f1j.math.Math.bound(0,rect.y,dimSize.height-rect.height);
    }
    
    /**
     * Find screen size 
     * @return Screen sizes
     */
    protected Dimension findScreenSize()
    {
        Dimension dimSize;
        // Headless or failing toolkits fall back to 640x480 rather than throwing.
        try{
            dimSize=Toolkit.getDefaultToolkit().getScreenSize();
        }catch(Throwable ex)
        {
            dimSize=new Dimension(640,480);
        }
        
        return dimSize;
    }
    
}
