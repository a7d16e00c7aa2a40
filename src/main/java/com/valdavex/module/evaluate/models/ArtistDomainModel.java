/*
 * Holds a category id and name pair, set by the constructor, shaped like ArtistCategoryModel.
 */
package com.valdavex.module.evaluate.models;

public class ArtistDomainModel
{
    public ArtistDomainModel(int category_id, String category_name)
    {
        this.category_id = category_id;
        this.category_name = category_name;
    }

    public int category_id;

    public String category_name;
}
