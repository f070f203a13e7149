package com.f1j.util;

public class WeightTable extends WeightTableBase
{
    static Class weightTableClass;
    
    /**
     *  Fills the weight table with all data.
     */
    protected void initAllWeightData() {
    	String weightList ="";
        
    	addWeightData('\u0000', '\u036F', "");
    	addWeightData('\u1E00', '\u1EFF', "");
    	addWeightData('\u2000', '\u267F', "");
    	addWeightData('\u2700', '\u27BF', "");
    	addWeightData('\u2800', '\u28FF', "");
    	addWeightData('\uFB00', '\uFB4F', "");
    	addWeightData('\uFE20', '\uFE2F', "");
    	addWeightData('\uFE50', '\uFE6F', "");
    	addWeightData('\uFF00', '\uFFEF', "");
    	
    	setSortSequences(weightList);
    	setCompressions("");    	
    }
    
    
    public static WeightTable getWeightTable (Group objGroup)
    {
        int nLocale = objGroup == null ? 0 : objGroup.getUILocale();
        return getWeightTable (objGroup, nLocale);
    }
    

    public static WeightTable getWeightTable (Group objGroup, int nLocale)
    {
        if (nLocale == 0)
            nLocale = Locale.getDefault ();
        if (!Locale.isKindOfRegionalLocale (nLocale))
            nLocale = 1415342;
        
        WeightTable model = null;
        LocaleObj wtd = objGroup == null ? null : objGroup.getLocaleObj (getObjType (), nLocale, nLocale);

        if (wtd == null)
        {
            boolean amlLoaded = true;
            try
            {
                if (weightTableClass == null) {
                   weightTableClass = loadClass ("");
           		}                                
                model = (WeightTable) s_classGroup.createLocalizedInstance (weightTableClass, nLocale);                        
            }
            catch (Throwable eX)
            {
                amlLoaded = false;
            }
            // fall back to the default table if no localized one could be created
            if (!amlLoaded)
            	model = new WeightTable();
            model.init (nLocale);
            if (objGroup != null)
                objGroup.addLocaleObj (model);
        }
        else
            model = (WeightTable) wtd;
        return model;
    }
    
    static Class loadClass(String className)
    {
        Class cls;
        try
        {
            cls = Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return cls;
    }
    
}
