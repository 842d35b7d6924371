/*
 * A plain serializable artist record. Its setters are named for the artist (setArtistName,
 * setArtistImage), which is what JSON2Object's key-to-setter matching relies on.
 */
package com.music.lay.musiclay.model;

import com.music.lay.musiclay.utils.Global;

import java.io.Serializable;

/**
 * Serializable artist record. getId and getArtistId read the same field.
 */
public class ArtistModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String image;
	/**
	 * Utils.checkButtonFavorite writes this flag from the database.
	 */
	private boolean favorited;
	private int playlistId;
	private int order;

	public ArtistModel() {
	}

	/**
	 * The argument order is id, image, name, which differs from the field order.
	 */
	public ArtistModel(String id, String image, String name) {
		this.id = id;
		this.image = image;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getArtistId() {
		return id;
	}

	public void setArtistId(String artistId) {
		this.id = artistId;
	}

	/**
	 * Joins name and id with the same separator as AlbumModel.getAlbumIdInFavorite.
	 */
	public String getArtistIdInFavorite() {
		// Utils looks this string up as a playlist name to decide whether the artist's heart is
		// active. A null name or id appears in it as "null".
		return name + Global.DELIMITER + id;
	}

	public String getArtistName() {
		return name;
	}

	public void setArtistName(String artistName) {
		this.name = artistName;
	}

	public String getArtistImage() {
		return image;
	}

	public void setArtistImage(String artistImage) {
		this.image = artistImage;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public int getPlaylistId() {
		return playlistId;
	}

	public void setPlaylistId(int playlistId) {
		this.playlistId = playlistId;
	}

}
