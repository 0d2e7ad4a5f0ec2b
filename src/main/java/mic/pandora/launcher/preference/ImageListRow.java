/*
 * Holds one entry for the image list dialog: a drawable id and its display name.
 */
package mic.pandora.launcher.preference;

class ImageListRow {
	int mImage;
	String mImageName;
	public ImageListRow(int setImage, String setName){
		mImage = setImage;
		mImageName = setName;
	}
}
