package app.image

/**
 * Something that supplies images; [ImageViewProvider] adds the ImageView they are shown in.
 */
interface ImageProvider
