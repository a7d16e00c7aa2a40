/*
 * One-method callback receiving two DistrictObj values, category1 and category2.
 */
package com.valdavex.interfaces;

import com.valdavex.dialogs.DistrictObj;

public interface CategoryInterface {
    public void operation(DistrictObj category1, DistrictObj category2);
}
