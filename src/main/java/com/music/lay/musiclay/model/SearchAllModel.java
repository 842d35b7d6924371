/*
 * An immutable search result row. Every field is set once in the constructor and read through
 * getters, and the class is Serializable with a fixed serialVersionUID.
 */
package com.music.lay.musiclay.model;

import java.io.Serializable;

/**
 * One row of the combined search result: type 1 artist, 2 album, 3 song.
 */
public class SearchAllModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private String typeId;
	private String typeName;
	private String typeImage;
	/**
	 * The field keeps its underscore name, so its getter is getArtist_name.
	 */
	private String artist_name;

	public SearchAllModel(int type, String typeId, String typeName,
			String typeImage, String artist_name) {
		this.type = type;
		this.typeId = typeId;
		this.typeName = typeName;
		this.typeImage = typeImage;
		this.artist_name = artist_name;
	}

	public int getType() {
		return type;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTypeImage() {
		return typeImage;
	}

	public String getArtist_name() {
		return artist_name;
	}

}
