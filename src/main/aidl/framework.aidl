parcelable android.graphics.Bitmap;
