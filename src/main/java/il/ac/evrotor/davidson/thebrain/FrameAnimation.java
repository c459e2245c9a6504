/*
 * Shows one frame at a time in an ImageView, picked by index from resource ids (set as the
 * background) or image files (decoded to a bitmap), depending on which constructor built it.
 */
package il.ac.evrotor.davidson.thebrain;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

public class FrameAnimation {
	private ImageView iv;
	private int index = -1;
	private int[] rList;
	private File[] fList;
	private boolean isInt;
	private final static String TAG = "TheBrain";

	public FrameAnimation(ImageView iv, int[] rIntList) {
		isInt = true;
		this.iv = iv;
		this.rList = rIntList;
	}
	
	public FrameAnimation(ImageView iv, File[] fileList) {
		isInt = false;
		this.iv = iv;
		this.fList = fileList;
	}

	public void setIndex(int index) {
		// The index starts at -1, so the first call always loads a frame, and asking again for the
		// current index does nothing.
		if (this.index != index) {
			this.index = index;
			if (isInt)
				iv.setBackgroundResource(rList[this.index]);
			else {
				iv.setImageBitmap(BitmapFactory.decodeFile(fList[this.index].getPath()));
			}
		}
	}

	public int getIndex() {
		return index;
	}
}
