package com.ixvetor;

/**
 * One day fits in an int: 24 × 60 × 60 × 1000 = 86,400,000, far below Integer.MAX_VALUE.
 */
public class Defines {
	
	/* Time */
	public static final int						DayToMilliSeconds					= 86400000;		// intervals of One Day ( milli seconds )
	
	public static final int						MaximumDownloadCount				= 20;
	
	/* AlbumArtwork */
	public static final int						ArtworkValidateLimit				= 7;
	
	/* Bitmap Option */
	public static final int					    BitMapOptionScaleSize 				= 2;
    
}
