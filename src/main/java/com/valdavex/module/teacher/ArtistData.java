/*
 * Serializable holder for a list of TeacherArtistModel; the constructor stores the given list as
 * passed, replacing the default empty one.
 */
package com.valdavex.module.teacher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArtistData implements Serializable{
	
	private static final long serialVersionUID = -2910468183355302838L;

	public List<TeacherArtistModel> artists = new ArrayList<TeacherArtistModel>();
	
	public ArtistData(List<TeacherArtistModel> artists){
		this.artists = artists;
	}
}
