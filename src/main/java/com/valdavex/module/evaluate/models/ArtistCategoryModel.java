/*
 * Holds a category id and name pair, both set once by the constructor.
 */
package com.valdavex.module.evaluate.models;

public class ArtistCategoryModel
{
    public ArtistCategoryModel(int category_id, String category_name)
    {
        this.category_id = category_id;
        this.category_name = category_name;
    }

    public int category_id;

    public String category_name;
}
