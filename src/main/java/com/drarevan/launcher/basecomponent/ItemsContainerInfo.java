/*
 * An abstract model behind a container: subclasses keep the list of item infos, handle adding,
 * removing, moving and button-type changes, accept listeners, and persist through saveData. The
 * shared helper turns an icon drawable into PNG bytes.
 */
package com.drarevan.launcher.basecomponent;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.LConfig;

import java.io.ByteArrayOutputStream;
import java.util.List;

public abstract class ItemsContainerInfo {
    public abstract void addInfoListener(ItemsContainerInfoListener listener);

    public abstract void addItemInfo(AppItemInfo itemInfo, int pos);

    public abstract void removeItemInfo(AppItemInfo itemInfo, boolean changePosition);

    public abstract void changeButtonType(AppItemInfo itemInfo, ConstVal.ItemType newType);

    public abstract void moveItemTo(int[] beginPos, int[] targetPos);

    public abstract List<AppItemInfo> getItemsInfoList();

    public abstract void saveData();

    /**
     * Converts the drawable through LConfig.drawableToBitmap and writes lossless PNG; the quality
     * argument of 100 is ignored for PNG, so the byte size depends only on the bitmap.
     */
    protected byte[] getByteFromIcon(Drawable src) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Bitmap bitmapin = LConfig.drawableToBitmap(src);
        bitmapin.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] data = bos.toByteArray();
        return data;
    }

}
