/*
 * Classifies product SKU strings by substring and suffix, and derives a validity period from the
 * suffix. All methods are static and throw NullPointerException on a null sku.
 */
package net.alromex.protocols.payment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductData
{
    public static boolean  isProdSku(String sku)
    {
            return sku.contains(".prod."); 
    }

    public static boolean isPeriodSku(String sku)
    {
        return sku.contains(".period.");
    }
    
    public static boolean isSubscriptionSku(String sku)
    {
        // Any SKU containing neither the period marker nor the prod marker counts as a
        // subscription.
        return !ProductData.isPeriodSku(sku) && !ProductData.isProdSku(sku); 
    }
    
    public static boolean isYearly(String sku)
    {
        return sku.endsWith(".y");
    }
 
    /**
     * Group 1 is optional. "a.3m" yields 3. "a.m" leaves the group null, so getValidityPeriodMonth
     * returns 1. "a.5m" does not match and gives 0.
     */
    static Pattern monthPat = Pattern.compile("\\.(1|2|3|4|6|12)?m$");
    
    /**
     * @return month (1,2,3,4,6,12) or 0 if not found
     */
    public static int  getValidityPeriodMonth(String sku)
    {
        if (isYearly(sku)) // yearly
            return 12;

        Matcher matchMonth = monthPat.matcher(sku);
        boolean isMonth = matchMonth.find();
        if (!isMonth)
            return 0;
        
        String p = matchMonth.group(1);
        return p==null || p.length() == 0 ? 1 : Integer.parseInt(p);
    }
    
    /**
     * @return milliseconds
     */
    public static long  getValidityPeriodMs(String sku)
    {
        // FAST approximation
        return getValidityPeriodMonth(sku)*31L*24*60*60*1000; 
    }

}
