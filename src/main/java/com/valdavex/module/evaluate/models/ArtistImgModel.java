/*
 * Serializable image record with a resource id, small and big picture URLs, and a millisecond
 * creation time that defaults to construction time.
 */
package com.valdavex.module.evaluate.models;

import java.io.Serializable;

public class ArtistImgModel implements Serializable
{
    private static final long serialVersionUID = 1869048438150894604L;

    public String artist_id;

    public String pic_small;

    public String pic_big;

    public long artist_create_time = System.currentTimeMillis();
}
