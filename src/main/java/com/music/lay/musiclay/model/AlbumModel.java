/*
 * Serializable holder for one album's id, name, image and artist, plus per-user state: a favorite
 * flag, a playlist id and a sort order. All of it is read and written through plain getters and
 * setters, and serialization writes all of these fields together as one object.
 */
package com.music.lay.musiclay.model;

import com.music.lay.musiclay.utils.Global;

import java.io.Serializable;

public class AlbumModel implements Serializable {
	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String image;
	private String artistId;
	private String artistName;
	private boolean favorited;
	private int playlistId;
	private int order;

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	private long release;

	/**
	 * Leaves every field at its default: null strings, false for favorited and zero for playlistId
	 * and order.
	 */
	public AlbumModel() {
	}

	public AlbumModel(String id, String name, String image, String artistId,
			String artistName) {
		super();
		this.id = id;
		this.name = name;
		this.image = image;
		this.artistId = artistId;
		this.artistName = artistName;
	}

	public String getAlbumId() {
		return id;
	}
	/**
	 * Builds a composite key from the album name and id, name first, joined by Global.DELIMITER;
	 * for name "Blue" and id "42" the result is "Blue", then the delimiter, then "42". A null name
	 * appears as the text "null" in the key.
	 */
	public String getAlbumIdInFavorite() {
		return name + Global.DELIMITER + id;
	}

	public void setAlbumId(String albumId) {
		this.id = albumId;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getAlbumName() {
		return name;
	}

	public void setAlbumName(String albumName) {
		this.name = albumName;
	}

	public String getArtistId() {
		return artistId;
	}

	public void setArtistId(String artistId) {
		this.artistId = artistId;
	}

	public String getAlbumImage() {
		return image;
	}

	public void setAlbumImage(String albumImage) {
		this.image = albumImage;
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
