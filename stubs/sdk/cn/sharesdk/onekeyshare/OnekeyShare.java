// Stand-in for the ShareSDK one-key share (cn.sharesdk.onekeyshare.OnekeyShare), which is not
// served here. show() hands the content on as an Android ACTION_SEND chooser and reports the
// outcome to the callback: onComplete once the chooser is started, onError if it cannot be.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String comment;
    private String site;
    private String siteUrl;
    private String imageUrl;
    private String imagePath;
    private PlatformActionListener callback;

    /** The system share sheet never authorises by SSO, so there is nothing to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /**
     * Subject is the title, text is the text and the url; an existing image file goes as the
     * stream. The other fields ride along as extras under their own names.
     */
    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        send.putExtra("titleUrl", titleUrl);
        send.putExtra("comment", comment);
        send.putExtra("site", site);
        send.putExtra("siteUrl", siteUrl);
        send.putExtra("imageUrl", imageUrl);
        File image = imagePath == null ? null : new File(imagePath);
        if (image != null && image.exists()) {
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        } else {
            send.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Platform platform = new Platform();
        try {
            context.startActivity(chooser);
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onError(platform, Platform.ACTION_SHARE, e);
            }
            return;
        }
        // The stub never calls onCancel, because the chooser reports no result back. The ShareSDK
        // calls onCancel when the user backs out of a share.
        if (callback != null) {
            callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}
