package com.lorvidor.bean;

/**
 * The songs of a library list; the same list as SongParcelableMySong.
 */
public class SongParcelableList extends SongParcelableMySong {
}
