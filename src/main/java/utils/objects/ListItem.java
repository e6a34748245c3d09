/*
 * Observable row model for a list screen, holding a type, an icon drawable, a title, a subtitle, a
 * target class and a spacing flag. The static create methods call the private constructors, which
 * load the icon from a drawable resource once, at creation. Setters for icon, title, sub and
 * showSpace notify their bindable property so bound views refresh, while itemType and cls change
 * silently.
 */
package utils.objects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

public class ListItem extends BaseObservable {


    private int itemType;

    private Drawable icon;
    private String   title;
    private String   sub;
    private Class<?> cls;
    private boolean  showSpace;
    
    
    /**
     * Six-argument form; showSpace becomes false through the constructor chain.
     */
    @SuppressLint("RestrictedApi")
    public static ListItem create(
            Context context,
            int itemType,
            @DrawableRes int iconId,
            String title,
            String sub,
            Class<?> cls) {
        return new ListItem(context, itemType, iconId, title, sub, cls);
    }
    
    public static ListItem create(
            Context context,
            int itemType,
            @DrawableRes int iconId,
            String title,
            String sub,
            Class<?> cls, boolean showSpace) {
        return new ListItem(context, itemType, iconId, title, sub, cls, showSpace);
    }

    @SuppressLint({"RestrictedApi", "UseCompatLoadingForDrawables"})
    private ListItem(
            Context context,
            int itemType,
            @DrawableRes int iconId,
            String title,
            String sub,
            Class<?> cls) {
        this(context, itemType, iconId, title, sub, cls, false);
    }

    @SuppressLint({"RestrictedApi", "UseCompatLoadingForDrawables"})
    private ListItem(
            Context context,
            int itemType,
            @DrawableRes int iconId,
            String title,
            String sub,
            Class<?> cls, boolean showSpace) {
        this.itemType = itemType;
        // If the compat vector loader throws Resources.NotFoundException, the resource is loaded
        // as a plain drawable, using the theme-aware overload from API 21 (LOLLIPOP) on and the
        // old overload before that.
        try {
            // 这里采用兼容包中提供的 VectorDrawableCompat
            icon = VectorDrawableCompat.create(context.getResources(), iconId, context.getTheme());
        } catch (Resources.NotFoundException e) {
            // 不是矢量图时按普通 drawable 加载
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                icon = context.getResources().getDrawable(iconId, context.getTheme());
            } else {
                //noinspection deprecation
                icon = context.getResources().getDrawable(iconId);
            }
        }
        this.title = title;
        this.sub = sub;
        this.cls = cls;
        this.showSpace = showSpace;
    }
    
    public int getItemType() {
        return itemType;
    }
    
    /**
     * Sends no property change, so bound views are not refreshed by this setter.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
    
    @Bindable
    public Drawable getIcon() {
        return icon;
    }
    
    public void setIcon(Drawable icon) {
        this.icon = icon;
        notifyPropertyChanged(4);
    }
    
    @Bindable
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(7);
    }
    
    @Bindable
    public String getSub() {
        return sub;
    }
    
    public void setSub(String sub) {
        // Notifies only when the text actually changes, avoiding redundant rebinds; the new value
        // must not be null, since equals is called on it.
        if (!sub.equals(this.sub)) {
            this.sub = sub;
            notifyPropertyChanged(1);
        }
    }
    
    @Bindable
    public boolean isShowSpace() {
        return showSpace;
    }
    
    public void setShowSpace(boolean showSpace) {
        this.showSpace = showSpace;
        notifyPropertyChanged(34);
    }
    
    
    public Class<?> getCls() {
        return cls;
    }
    
    /**
     * Like setItemType, this sends no property change.
     */
    public void setCls(Class<?> cls) {
        this.cls = cls;
    }
    
    
}
