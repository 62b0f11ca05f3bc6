/*
 * Holds one list row as a plain mutable object. Deserialization writes the server values straight
 * into the private fields. Screens then read them through the getters and set the boolean flags
 * through the setters while the row sits in a list. Because equality stays identity-based, two
 * rows with the same ids are still separate entries, and removing one removes only that instance.
 * Being Serializable, a whole row can also be passed as a Serializable extra.
 */
package com.lorvidor.bean;

import java.io.Serializable;

/**
 * One row of a MAPI list (song, album, artist, genre, playlist, user or product). Gson fills it
 * from the JSON, whose keys are the field names; the screens add the local-only fields. Lists
 * remove rows by identity, so equals is not overridden.
 */
public class DataList implements Serializable {

	/**
	 * Declared explicitly so that adding or removing fields does not by itself break reading rows
	 * serialized earlier; changing this value makes those stored rows fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * When the JSON omits a key, the int fields keep Java's default 0 and the String fields stay
	 * null, so a 0 id cannot be told apart from an absent one.
	 */
	private int songId;
	private int artistId;
	private int albumId;
	private int genreId;
	private int playlistId;
	/**
	 * There is no setter, so only the deserializer's field access ever gives userId a value;
	 * anything else sees 0 unless the JSON carried it.
	 */
	private int userId;
	private int playtime;
	private int imagelist;
	private int playlistDetailId;
	private String songName;
	private String artistName;
	private String albumName;
	private String genreName;
	private String genre;
	/**
	 * Flags ending in YN are kept as strings rather than booleans, so a missing key reads as null
	 * and a check must compare text instead of testing truth.
	 */
	private String slfLyricYN;
	private String slfLyricFilePath;
	private String drmType;
	private String message;
	private String playlistName;
	private String scrapPlaylistYN;
	private String sharedPlaylistYN;
	/**
	 * Kept as the text the server sent; nothing here parses it, so a caller doing arithmetic must
	 * convert it and handle null.
	 */
	private String percent;
	/**
	 * From here to lastIp, except autoRetentionYN, the fields have only getters, so their values
	 * come solely from the JSON.
	 */
	private String albumLImgPath;
	private String artistMImgPath;
	private String nationality;
	private String paymentProdName;
	private String useStartDate;
	private String useEndDate;
	private String productYN;
	private String autoRetentionYN;
	private String lastIp;
	/**
	 * These booleans start false on every freshly deserialized row unless the JSON has a key of
	 * the same name, so check and selection state begins cleared and lasts only as long as this
	 * object.
	 */
	private boolean checkBefore;
	private boolean selectedItem;
	private boolean bolProgress;
	private boolean bolFinished;

	public int getSongId() {
		return songId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}

	public int getArtistId() {
		return artistId;
	}

	public void setArtistId(int artistId) {
		this.artistId = artistId;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public int getGenreId() {
		return genreId;
	}

	public void setGenreId(int genreId) {
		this.genreId = genreId;
	}

	public int getPlaylistId() {
		return playlistId;
	}

	public void setPlaylistId(int playlistId) {
		this.playlistId = playlistId;
	}

	public int getUserId() {
		return userId;
	}

	public int getPlaytime() {
		return playtime;
	}

	public void setPlaytime(int playtime) {
		this.playtime = playtime;
	}

	public int getImagelist() {
		return imagelist;
	}

	public void setImagelist(int imagelist) {
		this.imagelist = imagelist;
	}

	public int getPlaylistDetailId() {
		return playlistDetailId;
	}

	public void setPlaylistDetailId(int playlistDetailId) {
		this.playlistDetailId = playlistDetailId;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getGenreName() {
		return genreName;
	}

	public void setGenreName(String genreName) {
		this.genreName = genreName;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getSlfLyricYN() {
		return slfLyricYN;
	}

	public void setSlfLyricYN(String slfLyricYN) {
		this.slfLyricYN = slfLyricYN;
	}

	public String getSlfLyricFilePath() {
		return slfLyricFilePath;
	}

	public void setSlfLyricFilePath(String slfLyricFilePath) {
		this.slfLyricFilePath = slfLyricFilePath;
	}

	public String getDrmType() {
		return drmType;
	}

	public void setDrmType(String drmType) {
		this.drmType = drmType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPlaylistName() {
		return playlistName;
	}

	public void setPlaylistName(String playlistName) {
		this.playlistName = playlistName;
	}

	public String getScrapPlaylistYN() {
		return scrapPlaylistYN;
	}

	public void setScrapPlaylistYN(String scrapPlaylistYN) {
		this.scrapPlaylistYN = scrapPlaylistYN;
	}

	public String getSharedPlaylistYN() {
		return sharedPlaylistYN;
	}

	public void setSharedPlaylistYN(String sharedPlaylistYN) {
		this.sharedPlaylistYN = sharedPlaylistYN;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getAlbumLImgPath() {
		return albumLImgPath;
	}

	public String getArtistMImgPath() {
		return artistMImgPath;
	}

	public String getNationality() {
		return nationality;
	}

	public String getPaymentProdName() {
		return paymentProdName;
	}

	public String getUseStartDate() {
		return useStartDate;
	}

	public String getUseEndDate() {
		return useEndDate;
	}

	public String getProductYN() {
		return productYN;
	}

	public String getAutoRetentionYN() {
		return autoRetentionYN;
	}

	/**
	 * The one server flag with a setter, so a screen can change the auto-retention state on the
	 * row after it was loaded.
	 */
	public void setAutoRetentionYN(String autoRetentionYN) {
		this.autoRetentionYN = autoRetentionYN;
	}

	public String getLastIp() {
		return lastIp;
	}

	public boolean isCheckBefore() {
		return checkBefore;
	}

	public void setCheckBefore(boolean checkBefore) {
		this.checkBefore = checkBefore;
	}

	public boolean isSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(boolean selectedItem) {
		this.selectedItem = selectedItem;
	}

	public void setBolProgress(boolean bolProgress) {
		this.bolProgress = bolProgress;
	}

	public boolean isBolFinished() {
		return bolFinished;
	}

	public void setBolFinished(boolean bolFinished) {
		this.bolFinished = bolFinished;
	}
}
