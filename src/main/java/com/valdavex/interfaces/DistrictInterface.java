/*
 * One-method callback receiving three CityObj values: province, city and district.
 */
package com.valdavex.interfaces;

import com.valdavex.dialogs.CityObj;

public interface DistrictInterface {
    public void operation(CityObj province, CityObj city, CityObj district);
}
