/*
 * Builds round avatar images for contacts and groups, and offers general bitmap helpers.
 * createGroupAvatar picks a grid layout by member count, and each layout asks createAvatarBitmap
 * for equal tiles. createAvatarBitmap either decodes a cached portrait file under
 * AppConstants.imageCacheDir at reduced size and clips it to a circle, or paints up to two name
 * characters on a filled circle. createAvatarDrawable makes the same choice but sizes from the
 * view and returns a Drawable. The other static methods convert, decode, round, reflect and resize
 * bitmaps on their own, and the two nested Drawables paint a bitmap through a shader clipped to a
 * circle or a rounded rectangle.
 */
package com.cynetor.easynotice.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cynetor.easynotice.AppConstants;
import com.cynetor.easynotice.domain.Contact;
import com.cynetor.easynotice.utils.ChineseUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class AvatarBitmaps {

    public static final int[] avatarColors = {-15255714, -13148014, -6998219, -8940740, -10466693, -13531748, -1807350};

    /**
     * Returns null for a null or empty list. The square side is the smaller of the view's
     * layout-param width and height, so the view must already have layout params. One member gets
     * a single full-size tile with no margin. Two to nine members use the matching grid. Larger
     * lists fall to the nine-tile grid, so only the first nine contacts appear.
     */
    public static Bitmap createGroupAvatar(Context context, View viewGroup, List<Contact> contacts) {
        if (contacts == null || contacts.size() == 0) {
            return null;
        }
        Bitmap bitmap = null;
        switch (contacts.size()) {
            case 1: {
                int height = viewGroup.getLayoutParams().height;
                int width = viewGroup.getLayoutParams().width;
                bitmap = createAvatarBitmap(context, height <= width ? height : width, contacts.get(0).getPortrait(), contacts.get(0).getDisplayName());
                break;
            }
            case 2: {
                bitmap = composeTwo(context, viewGroup, contacts);
                break;
            }
            case 3: {
                bitmap = composeThree(context, viewGroup, contacts);
                break;
            }
            case 4: {
                bitmap = composeFour(context, viewGroup, contacts);
                break;
            }
            case 5: {
                bitmap = composeFive(context, viewGroup, contacts);
                break;
            }
            case 6: {
                bitmap = composeSix(context, viewGroup, contacts);
                break;
            }
            case 7: {
                bitmap = composeSeven(context, viewGroup, contacts);
                break;
            }
            case 8: {
                bitmap = composeEight(context, viewGroup, contacts);
                break;
            }
            case 9: {
                bitmap = composeNine(context, viewGroup, contacts);
                break;
            }
            // composeNine reads only indexes 0 to 8, so any members past the ninth are dropped.
            default:
                bitmap = composeNine(context, viewGroup, contacts);
        }
        return bitmap;
    }

    /**
     * Places two half-size tiles on a diagonal, top-left and bottom-right, leaving the other two
     * quarters transparent.
     */
    private static Bitmap composeTwo(Context context, View viewGroup, List<Contact> contacts) {
        int height = viewGroup.getLayoutParams().height;
        int width = viewGroup.getLayoutParams().width;
        // The smaller layout dimension is used so that the square canvas fits inside the view both
        // ways.
        int scaledSize = height <= width ? height : width;
        // Half the side minus 2 leaves a 1 px margin around each tile. For a side of 120, tiles
        // are 58 px and start at offsets 1 and 61, ending at 59 and 119.
        Bitmap bmp1 = createAvatarBitmap(context, scaledSize / 2 - 2, contacts.get(0).getPortrait(), contacts.get(0).getDisplayName());
        Bitmap bmp2 = createAvatarBitmap(context, scaledSize / 2 - 2, contacts.get(1).getPortrait(), contacts.get(1).getDisplayName());

        Bitmap newBitmap = Bitmap.createBitmap(scaledSize, scaledSize, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(bmp1, 1, 1, null);
        cv.drawBitmap(bmp2, scaledSize / 2 + 1, scaledSize / 2 + 1, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        return newBitmap;
    }

    /**
     * One tile is centred on the top row, with two tiles side by side beneath it.
     */
    private static Bitmap composeThree(Context context, View viewGroup, List<Contact> contacts) {
        int height = viewGroup.getLayoutParams().height;
        int width = viewGroup.getLayoutParams().width;
        int scaledSize = height <= width ? height : width;
        Bitmap bmp1 = createAvatarBitmap(context, scaledSize / 2 - 2, contacts.get(0).getPortrait(), contacts.get(0).getDisplayName());
        Bitmap bmp2 = createAvatarBitmap(context, scaledSize / 2 - 2, contacts.get(1).getPortrait(), contacts.get(1).getDisplayName());
        Bitmap bmp3 = createAvatarBitmap(context, scaledSize / 2 - 2, contacts.get(2).getPortrait(), contacts.get(2).getDisplayName());

        Bitmap newBitmap = Bitmap.createBitmap(scaledSize, scaledSize, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        // An x of a quarter of the side centres a half-size tile. For 120 that gives 31, which
        // equals (120 - 58) / 2.
        cv.drawBitmap(bmp1, scaledSize / 4 + 1, 1, null);
        cv.drawBitmap(bmp2, 1, scaledSize / 2 + 1, null);
        cv.drawBitmap(bmp3, scaledSize / 2 + 1, scaledSize / 2 + 1, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        return newBitmap;
    }

    /**
     * A full 2x2 grid in reading order, using the same half-size tiles and 1 px margins as
     * composeTwo.
     */
    private static Bitmap composeFour(Context context, View viewGroup, List<Contact> contacts) {
        int height = viewGroup.getLayoutParams().height;
        int width = viewGroup.getLayoutParams().width;
        int scaledSize = height <= width ? height : width;
        Bitmap bmp1 = createAvatarBitmap(context, scaledSize / 2 - 2, contacts.get(0).getPortrait(), contacts.get(0).getDisplayName());
        Bitmap bmp2 = createAvatarBitmap(context, scaledSize / 2 - 2, contacts.get(1).getPortrait(), contacts.get(1).getDisplayName());
        Bitmap bmp3 = createAvatarBitmap(context, scaledSize / 2 - 2, contacts.get(2).getPortrait(), contacts.get(2).getDisplayName());
        Bitmap bmp4 = createAvatarBitmap(context, scaledSize / 2 - 2, contacts.get(3).getPortrait(), contacts.get(3).getDisplayName());

        Bitmap newBitmap = Bitmap.createBitmap(scaledSize, scaledSize, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(bmp1, 1, 1, null);
        cv.drawBitmap(bmp2, scaledSize / 2 + 1, 1, null);
        cv.drawBitmap(bmp3, 1, scaledSize / 2 + 1, null);
        cv.drawBitmap(bmp4, scaledSize / 2 + 1, scaledSize / 2 + 1, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        return newBitmap;
    }

    /**
     * Uses a 3x3 grid of third-size cells in a plus shape: top centre, the whole middle row, and
     * bottom centre.
     */
    private static Bitmap composeFive(Context context, View viewGroup, List<Contact> contacts) {
        int height = viewGroup.getLayoutParams().height;
        int width = viewGroup.getLayoutParams().width;
        int scaledSize = height <= width ? height : width;
        // A third of the side minus 2 gives a 1 px margin per cell. For 120, tiles are 38 px and
        // cells start at 1, 41 and 81.
        Bitmap bmp1 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(0).getPortrait(), contacts.get(0).getDisplayName());
        Bitmap bmp2 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(1).getPortrait(), contacts.get(1).getDisplayName());
        Bitmap bmp3 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(2).getPortrait(), contacts.get(2).getDisplayName());
        Bitmap bmp4 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(3).getPortrait(), contacts.get(3).getDisplayName());
        Bitmap bmp5 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(4).getPortrait(), contacts.get(4).getDisplayName());

        Bitmap newBitmap = Bitmap.createBitmap(scaledSize, scaledSize, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(bmp1, scaledSize / 3 + 1, 1, null);
        cv.drawBitmap(bmp2, 1, scaledSize / 3 + 1, null);
        cv.drawBitmap(bmp3, scaledSize / 3 + 1, scaledSize / 3 + 1, null);
        // Multiplying before dividing keeps the right column near two thirds of the side. For 100,
        // cells start at 1, 34 and 67 with 31 px tiles, so the right tile ends at 98.
        cv.drawBitmap(bmp4, scaledSize * 2 / 3 + 1, scaledSize / 3 + 1, null);
        cv.drawBitmap(bmp5, scaledSize / 3 + 1, scaledSize * 2 / 3 + 1, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        return newBitmap;
    }

    /**
     * Same plus shape as composeFive, with a sixth tile in the bottom-right cell.
     */
    private static Bitmap composeSix(Context context, View viewGroup, List<Contact> contacts) {
        int height = viewGroup.getLayoutParams().height;
        int width = viewGroup.getLayoutParams().width;
        int scaledSize = height <= width ? height : width;
        Bitmap bmp1 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(0).getPortrait(), contacts.get(0).getDisplayName());
        Bitmap bmp2 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(1).getPortrait(), contacts.get(1).getDisplayName());
        Bitmap bmp3 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(2).getPortrait(), contacts.get(2).getDisplayName());
        Bitmap bmp4 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(3).getPortrait(), contacts.get(3).getDisplayName());
        Bitmap bmp5 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(4).getPortrait(), contacts.get(4).getDisplayName());
        Bitmap bmp6 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(5).getPortrait(), contacts.get(5).getDisplayName());

        Bitmap newBitmap = Bitmap.createBitmap(scaledSize, scaledSize, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(bmp1, scaledSize / 3 + 1, 1, null);
        cv.drawBitmap(bmp2, 1, scaledSize / 3 + 1, null);
        cv.drawBitmap(bmp3, scaledSize / 3 + 1, scaledSize / 3 + 1, null);
        cv.drawBitmap(bmp4, scaledSize * 2 / 3 + 1, scaledSize / 3 + 1, null);
        cv.drawBitmap(bmp5, scaledSize / 3 + 1, scaledSize * 2 / 3 + 1, null);
        cv.drawBitmap(bmp6, scaledSize * 2 / 3 + 1, scaledSize * 2 / 3 + 1, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        return newBitmap;
    }

    /**
     * Fills the top and middle rows of the 3x3 grid, then puts the seventh tile in the bottom
     * centre.
     */
    private static Bitmap composeSeven(Context context, View viewGroup, List<Contact> contacts) {
        int height = viewGroup.getLayoutParams().height;
        int width = viewGroup.getLayoutParams().width;
        int scaledSize = height <= width ? height : width;
        Bitmap bmp1 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(0).getPortrait(), contacts.get(0).getDisplayName());
        Bitmap bmp2 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(1).getPortrait(), contacts.get(1).getDisplayName());
        Bitmap bmp3 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(2).getPortrait(), contacts.get(2).getDisplayName());
        Bitmap bmp4 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(3).getPortrait(), contacts.get(3).getDisplayName());
        Bitmap bmp5 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(4).getPortrait(), contacts.get(4).getDisplayName());
        Bitmap bmp6 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(5).getPortrait(), contacts.get(5).getDisplayName());
        Bitmap bmp7 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(6).getPortrait(), contacts.get(6).getDisplayName());

        Bitmap newBitmap = Bitmap.createBitmap(scaledSize, scaledSize, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(bmp1, 1, 1, null);
        cv.drawBitmap(bmp2, scaledSize / 3 + 1, 1, null);
        cv.drawBitmap(bmp3, scaledSize * 2 / 3 + 1, 1, null);
        cv.drawBitmap(bmp4, 1, scaledSize / 3 + 1, null);
        cv.drawBitmap(bmp5, scaledSize / 3 + 1, scaledSize / 3 + 1, null);
        cv.drawBitmap(bmp6, scaledSize * 2 / 3 + 1, scaledSize / 3 + 1, null);
        cv.drawBitmap(bmp7, scaledSize / 3 + 1, scaledSize * 2 / 3 + 1, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        return newBitmap;
    }

    /**
     * Fills the top and middle rows, then the bottom-left and bottom-centre cells. The
     * bottom-right cell stays transparent.
     */
    private static Bitmap composeEight(Context context, View viewGroup, List<Contact> contacts) {
        int height = viewGroup.getLayoutParams().height;
        int width = viewGroup.getLayoutParams().width;
        int scaledSize = height <= width ? height : width;
        Bitmap bmp1 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(0).getPortrait(), contacts.get(0).getDisplayName());
        Bitmap bmp2 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(1).getPortrait(), contacts.get(1).getDisplayName());
        Bitmap bmp3 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(2).getPortrait(), contacts.get(2).getDisplayName());
        Bitmap bmp4 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(3).getPortrait(), contacts.get(3).getDisplayName());
        Bitmap bmp5 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(4).getPortrait(), contacts.get(4).getDisplayName());
        Bitmap bmp6 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(5).getPortrait(), contacts.get(5).getDisplayName());
        Bitmap bmp7 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(6).getPortrait(), contacts.get(6).getDisplayName());
        Bitmap bmp8 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(7).getPortrait(), contacts.get(7).getDisplayName());

        Bitmap newBitmap = Bitmap.createBitmap(scaledSize, scaledSize, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(bmp1, 1, 1, null);
        cv.drawBitmap(bmp2, scaledSize / 3 + 1, 1, null);
        cv.drawBitmap(bmp3, scaledSize * 2 / 3 + 1, 1, null);
        cv.drawBitmap(bmp4, 1, scaledSize / 3 + 1, null);
        cv.drawBitmap(bmp5, scaledSize / 3 + 1, scaledSize / 3 + 1, null);
        cv.drawBitmap(bmp6, scaledSize * 2 / 3 + 1, scaledSize / 3 + 1, null);
        cv.drawBitmap(bmp7, 1, scaledSize * 2 / 3 + 1, null);
        cv.drawBitmap(bmp8, scaledSize / 3 + 1, scaledSize * 2 / 3 + 1, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        return newBitmap;
    }

    /**
     * Fills all nine cells of the 3x3 grid in reading order, contact 0 top-left through contact 8
     * bottom-right.
     */
    private static Bitmap composeNine(Context context, View viewGroup, List<Contact> contacts) {
        int height = viewGroup.getLayoutParams().height;
        int width = viewGroup.getLayoutParams().width;
        int scaledSize = height <= width ? height : width;
        Bitmap bmp1 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(0).getPortrait(), contacts.get(0).getDisplayName());
        Bitmap bmp2 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(1).getPortrait(), contacts.get(1).getDisplayName());
        Bitmap bmp3 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(2).getPortrait(), contacts.get(2).getDisplayName());
        Bitmap bmp4 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(3).getPortrait(), contacts.get(3).getDisplayName());
        Bitmap bmp5 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(4).getPortrait(), contacts.get(4).getDisplayName());
        Bitmap bmp6 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(5).getPortrait(), contacts.get(5).getDisplayName());
        Bitmap bmp7 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(6).getPortrait(), contacts.get(6).getDisplayName());
        Bitmap bmp8 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(7).getPortrait(), contacts.get(7).getDisplayName());
        Bitmap bmp9 = createAvatarBitmap(context, scaledSize / 3 - 2, contacts.get(8).getPortrait(), contacts.get(8).getDisplayName());

        Bitmap newBitmap = Bitmap.createBitmap(scaledSize, scaledSize, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(bmp1, 1, 1, null);
        cv.drawBitmap(bmp2, scaledSize / 3 + 1, 1, null);
        cv.drawBitmap(bmp3, scaledSize * 2 / 3 + 1, 1, null);
        cv.drawBitmap(bmp4, 1, scaledSize / 3 + 1, null);
        cv.drawBitmap(bmp5, scaledSize / 3 + 1, scaledSize / 3 + 1, null);
        cv.drawBitmap(bmp6, scaledSize * 2 / 3 + 1, scaledSize / 3 + 1, null);
        cv.drawBitmap(bmp7, 1, scaledSize * 2 / 3 + 1, null);
        cv.drawBitmap(bmp8, scaledSize / 3 + 1, scaledSize * 2 / 3 + 1, null);
        cv.drawBitmap(bmp9, scaledSize * 2 / 3 + 1, scaledSize * 2 / 3 + 1, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        return newBitmap;
    }

    public static Bitmap createAvatarBitmap(Context context, int size, String iconName, String displayName) {
        if (iconName != null && !iconName.isEmpty()) {//portrait name given
            String iconPath = AppConstants.imageCacheDir + iconName;
            File file = new File(iconPath);
            // If a portrait name is given but no such file is cached, the code falls through to
            // the initials path instead of returning null.
            if (file.exists()) {
                // The circle's diameter is the decoded bitmap's smaller side, not size. Sampling
                // shrinks by whole factors, so the result can be larger than requested.
                Bitmap bm = decodeScaledFile(context, size, iconPath);
                return toCircle(bm);
            }
        }
        // A null name with no usable portrait yields null. Group layouts pass this straight to
        // drawBitmap for that tile.
        if (displayName == null) {
            return null;
        }

        // no cached portrait: the last two Chinese characters of the name, else its first two characters
        String name;
        if (ChineseUtils.hasChinese(displayName)) {
            char[] chars = displayName.toCharArray();
            char firstname = 0;
            char lastname = 0;
            int nameLen = 0;
            // Scans from the end and skips non-Chinese characters. A char of 0 means that slot was
            // not found. For a name whose Chinese characters are A, B, C in that order, lastname
            // is C and firstname is B, giving "BC". With a single Chinese character, only lastname
            // is set and the result is that one character.
            for (int i = chars.length - 1; i >= 0; i--) {
                if (ChineseUtils.isChinese(chars[i])) {
                    nameLen++;
                    if (nameLen == 1)
                        lastname = chars[i];
                    else if (nameLen == 2) {
                        firstname = chars[i];
                        break;
                    }
                }
            }
            name = "";
            if (firstname != 0)
                name += firstname;
            if (lastname != 0)
                name += lastname;
        } else {
            // "ab-cd" gives "ab", and "x" gives "x". An empty displayName gives "", for which
            // createInitialsBitmap returns null.
            name = displayName.substring(0, Math.min(2, displayName.length()));
        }

        return createInitialsBitmap(context, size, name);
    }

    /**
     * Mirrors createAvatarBitmap, but a cached portrait is decoded against the view's layout width
     * and height and wrapped in a CircleDrawable. The initials path draws at the smaller layout
     * dimension and wraps the result in a plain BitmapDrawable.
     */
    public static Drawable createAvatarDrawable(Context context, View viewGroup, String iconName, String displayName) {
        if (iconName != null && !iconName.isEmpty()) {//portrait name given
            String iconPath = AppConstants.imageCacheDir + iconName;
            File file = new File(iconPath);
            if (file.exists()) {
                // decodeScaledToView compares each axis with the view separately, so the decoded
                // size follows the view rather than a single square side.
                Bitmap bm = decodeScaledToView(context, viewGroup, iconPath);
                return new CircleDrawable(bm);
            }
        }
        if (displayName == null) {
            return null;
        }

        // The size is computed only on the initials path. The portrait branch has already
        // returned.
        int height = viewGroup.getLayoutParams().height;
        int width = viewGroup.getLayoutParams().width;
        int size = height <= width ? height : width;

        // no cached portrait: the last two Chinese characters of the name, else its first two characters
        String name;
        if (ChineseUtils.hasChinese(displayName)) {
            char[] chars = displayName.toCharArray();
            char firstname = 0;
            char lastname = 0;
            int nameLen = 0;
            for (int i = chars.length - 1; i >= 0; i--) {
                if (ChineseUtils.isChinese(chars[i])) {
                    nameLen++;
                    if (nameLen == 1)
                        lastname = chars[i];
                    else if (nameLen == 2) {
                        firstname = chars[i];
                        break;
                    }
                }
            }
            name = "";
            if (firstname != 0)
                name += firstname;
            if (lastname != 0)
                name += lastname;
        } else {
            name = displayName.substring(0, Math.min(2, displayName.length()));
        }

        Bitmap bm = createInitialsBitmap(context, size, name);
        // This is null when the derived name is empty, as createInitialsBitmap returns null for an
        // empty name.
        return new BitmapDrawable(bm);
    }

    /**
     * Crops to a square of the smaller side taken from the top-left, not the centre. A 200x100
     * bitmap gives a 100x100 circle showing its leftmost 100 columns. The CLAMP shader only
     * matters at the edges, since the circle lies within the source.
     */
    public static Bitmap toCircle(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        int size = width <= height ? width : height;

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        // Integer halving: for a side of 101, the centre and radius are both 50, so the last row
        // and column stay transparent.
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        return bitmap;
    }

    /**
     * Paints name in white, centred on an opaque filled circle that fills a size-by-size ARGB
     * bitmap. A null or empty name returns null before any bitmap is allocated.
     */
    public static Bitmap createInitialsBitmap(Context context, int size, String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint avatarPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        avatarPaint.setColor(0xFF1B95E4);
        // The disc uses one fixed opaque colour for every name, drawn as the inscribed circle of
        // the square.
        canvas.drawCircle(size / 2, size / 2, size / 2, avatarPaint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        // The text height scales with the tile. A 120 px tile uses 40 px text, so two characters
        // fit inside the disc.
        textPaint.setTextSize(size / 3);
        textPaint.setTypeface(Typeface.SANS_SERIF);
        textPaint.setColor(Color.WHITE);
        Rect bounds = new Rect();
        textPaint.getTextBounds(name, 0, name.length(), bounds);
        // Centring uses the measured ink bounds. The baseline y of (height + boundsHeight) / 2
        // puts a 30 px tall glyph run's baseline at 75 in a 120 px tile, roughly centring it
        // vertically.
        int x = (output.getWidth() - bounds.width()) / 2;
        int y = (output.getHeight() + bounds.height()) / 2;

        canvas.drawText(name, x, y, textPaint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return output;
    }

    /**
     * Decodes a drawable resource and draws text centred on a mutable copy of it, in dark grey
     * with a 1 px white drop shadow.
     */
    public static Bitmap drawNameOnImage(Context context, int iconId, String text) {
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, iconId);

        android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
        // A bitmap's config can be null for some decoded formats, so ARGB_8888 is used as the
        // fallback for the copy.
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // Drawing needs a mutable bitmap, and a decoded resource may be immutable, so a mutable
        // copy replaces it.
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.rgb(61, 61, 61));
        // The size is 14 density-independent pixels converted to pixels. At density 2 that is 28
        // px, cast to int first.
        textPaint.setTextSize((int) (14 * scale));
        textPaint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int x = (bitmap.getWidth() - bounds.width()) / 2;
        // The same bounds-based centring as createInitialsBitmap, applied to the resource's own
        // width and height.
        int y = (bitmap.getHeight() + bounds.height()) / 2;

        canvas.drawText(text, x, y, textPaint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return bitmap;
    }

    /**
     * Decodes in two passes. The first pass with inJustDecodeBounds reads only the dimensions,
     * without allocating pixels. The second pass decodes with a sample size chosen from those
     * dimensions.
     */
    public static Bitmap decodeScaledFile(Context context, int scaledSize, String path) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        bm = BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize;
        // Takes the larger integer ratio of image side to target. An 800x600 file with scaledSize
        // 120 gives max(6, 5) = 6. A file smaller than the target gives 0, which BitmapFactory
        // treats as 1.
        if (height / scaledSize > width / scaledSize)
            inSampleSize = height / scaledSize;
        else
            inSampleSize = width / scaledSize;

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        bm = BitmapFactory.decodeFile(path, options);
        return bm;
    }

    /**
     * Like decodeScaledFile, but compares each axis with the view's layout-param width and height.
     * A 1000x500 image for a 100x100 view gives max(5, 10) = 10.
     */
    public static Bitmap decodeScaledToView(Context context, View viewGroup, String path) {
        int height = viewGroup.getLayoutParams().height;
        int width = viewGroup.getLayoutParams().width;

        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        bm = BitmapFactory.decodeFile(path, options);
        int bitmapheight = options.outHeight;
        int bitmapwidth = options.outWidth;
        int inSampleSize;
        if (bitmapheight / height > bitmapwidth / width)
            inSampleSize = bitmapheight / height;
        else
            inSampleSize = bitmapwidth / width;

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        bm = BitmapFactory.decodeFile(path, options);
        return bm;
    }

    /**
     * Like decodeScaledToView, but the target is the default display's pixel size, fetched through
     * the "window" system service.
     */
    public static Bitmap decodeScaledToScreen(Context context, String path) {
        Bitmap bm = null;
        android.view.WindowManager wm = (android.view.WindowManager) context.getSystemService("window");
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        bm = BitmapFactory.decodeFile(path, options);
        int bitmapheight = options.outHeight;
        int bitmapwidth = options.outWidth;
        int inSampleSize;
        // A 4000x3000 photo on a 1080x1920 screen gives max(3000/1920, 4000/1080) = max(1, 3) = 3.
        if (bitmapheight / height > bitmapwidth / width)
            inSampleSize = bitmapheight / height;
        else
            inSampleSize = bitmapwidth / width;

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        bm = BitmapFactory.decodeFile(path, options);
        return bm;
    }

    /**
     * Wraps the bitmap in a BitmapDrawable without Resources, so no density scaling is applied.
     */
    public static Drawable toDrawable(Bitmap bm) {
        return new BitmapDrawable(bm);
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect on the output. The whole encoded
     * image is buffered in memory.
     */
    public static byte[] toPngBytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return b;
    }

    /**
     * An empty array returns null without decoding. Undecodable bytes also yield null from
     * BitmapFactory.
     */
    public static Bitmap fromBytes(byte[] imgBytes) {
        Bitmap bm = null;
        if (imgBytes.length != 0)
            bm = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
        return bm;
    }

    /**
     * Rasterises a drawable at its intrinsic size. The 16-bit RGB_565 format, which has no alpha,
     * is used only when the drawable reports itself opaque; otherwise ARGB_8888 keeps
     * transparency.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // A Drawable paints into its bounds, so the bounds are set to the full bitmap before draw.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Draws an opaque rounded-rect mask, then draws the source with SRC_IN. Only source pixels
     * inside the mask survive, and the corners stay transparent.
     */
    public static Bitmap toRoundedCorners(Bitmap bm, float roundPixels) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so the area outside the rounded rect has
        // alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Only the mask's alpha matters under SRC_IN, so the grey colour never shows in the
        // output.
        canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect serves as source and destination, so the bitmap is copied 1:1 without
        // scaling.
        canvas.drawBitmap(bm, rect, rect, paint);
        return output;
    }

    public static Bitmap addReflection(Bitmap originalBitmap) {
        // The gap we want between the reflection and the original image
        final int reflectionGap = 4;

        // For a 100 px tall image, the reflection is rows 50 to 99 flipped, and the output is 150
        // px tall.
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        // This will not scale but will flip on the Y axis
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);

        // Create a Bitmap with the flip matrix applied to it.
        // We only want the bottom half of the image
        Bitmap reflectionImage = Bitmap.createBitmap(originalBitmap, 0, height / 2, width, height / 2, matrix, false);

        // Create a new Bitmap with same width but taller to fit reflection
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapWithReflection);

        // The original is copied unchanged into the top of the taller bitmap.
        canvas.drawBitmap(originalBitmap, 0, 0, null);

        // Draw in the gap
        Paint defaultPaint = new Paint();
        // A default Paint is opaque black, so the gap strip is filled black.
        canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);

        // Draw in the reflection
        canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

        // Create a shader that is a linear gradient that covers the reflection
        Paint paint = new Paint();
        // The gradient runs from alpha 0x70 at the top of the reflection down to 0. Under DST_IN,
        // the pixels already drawn keep their colour but their alpha is multiplied by the
        // gradient's, so the reflection fades out toward the bottom.
        LinearGradient shader = new LinearGradient(0, originalBitmap.getHeight(), 0,
                bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);

        // Set the paint to use this shader (linear gradient)
        paint.setShader(shader);

        // Set the Transfer mode to be porter duff and destination in
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Draw a rectangle using the paint with our linear gradient
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + reflectionGap, paint);

        return bitmapWithReflection;
    }

    /**
     * Rasterises the drawable at its intrinsic size, then scales it to the requested size.
     * Resizing 48x48 to 96x72 gives factors 2.0 and 1.5.
     */
    public static Drawable resizeDrawable(Drawable image, int width, int height) {
        int imgWidth = image.getIntrinsicWidth();
        int imgHeight = image.getIntrinsicHeight();

        Bitmap bmp = drawableToBitmap(image);

        Matrix matrix = new Matrix();

        float scaleWidth = (float) width / imgWidth;
        float scaleHeight = (float) height / imgHeight;
        matrix.postScale(scaleWidth, scaleHeight);

        // Passing true enables filtering, so scaled pixels are smoothed rather than duplicated.
        Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, imgWidth, imgHeight, matrix, true);

        return new BitmapDrawable(resizedBitmap);
    }

    /**
     * Paints its bitmap through a clamped shader inside a circle whose diameter is the bitmap's
     * smaller side. The intrinsic width and height both report that diameter, so layouts size it
     * as a square.
     */
    public static class CircleDrawable extends Drawable {
        private Bitmap bitmap;
        private Paint paint;
        private int diameter;

        public CircleDrawable(Bitmap bitmap) {
            this.bitmap = bitmap;
            BitmapShader shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            diameter= Math.min(this.bitmap.getWidth(), this.bitmap.getHeight());
        }

        @Override
        public void draw(Canvas canvas) {
            // The circle is placed at the canvas origin from the diameter alone. Bounds set on the
            // drawable do not move or scale it, and the bitmap shows from its top-left corner.
            canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return diameter;
        }

        @Override
        public int getIntrinsicHeight() {
            return diameter;
        }

        /**
         * Alpha and colour filter go to the shared paint and apply to every later draw of this
         * drawable.
         */
        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return -3;
        }
    }

    /**
     * Paints its bitmap through a clamped shader inside a rounded rectangle matching the
     * drawable's bounds. The bitmap is not scaled to those bounds, and past its edges the clamped
     * edge pixels repeat.
     */
    public static class RoundRectDrawable extends Drawable {
        private Bitmap bitmap;
        private Paint paint;
        private RectF rect;

        public RoundRectDrawable(Bitmap bitmap) {
            this.bitmap = bitmap;
            BitmapShader shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
        }

        /**
         * rect is assigned only here, so setBounds must run before draw.
         */
        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);
            rect = new RectF(left, top, right, bottom);
        }

        @Override
        public void draw(Canvas canvas) {
            // Uses a fixed 30 px corner radius, whatever the bounds size.
            canvas.drawRoundRect(rect, 30, 30, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            // Reports the bitmap's own size, so a layout that honours intrinsic size sets bounds
            // matching the image.
            return bitmap.getWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return bitmap.getHeight();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return -3;
        }

    }
}
