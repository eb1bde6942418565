package controller;

/**
 * The sticker panel's host side for its pages (so far only the panel's type names it).
 */
public interface IStickerDetailListener {
}
