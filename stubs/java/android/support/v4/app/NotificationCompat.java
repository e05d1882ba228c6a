/*
 * Stand-in for the Android support library's NotificationCompat (com.android.support:support-v4),
 * which no registry here serves. Called members only, over the framework's Notification.Builder,
 * so build() makes a real Notification.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {

    public static class Builder {
        final Notification.Builder builder;
        Style style;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setWhen(long when) {
            builder.setWhen(when);
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /**
         * Only stores the style; the library's setStyle also sets the style's builder to this one,
         * which this stub never does.
         */
        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Notification build() {
            if (style != null) {
                builder.setStyle(style.frameworkStyle());
            }
            return builder.build();
        }
    }

    public abstract static class Style {
        Builder builder;

        abstract Notification.Style frameworkStyle();

        /**
         * Throws NullPointerException for a style with no builder, where the library's Style.build
         * returns null.
         */
        public Notification build() {
            return builder.setStyle(this).build();
        }
    }

    public static class BigTextStyle extends Style {
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) {
            style.bigText(text);
            return this;
        }

        Notification.Style frameworkStyle() {
            return style;
        }
    }

    public static class BigPictureStyle extends Style {
        private final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        /**
         * Only keeps the builder; the library's constructor also attaches this style to it.
         */
        public BigPictureStyle(Builder builder) {
            this.builder = builder;
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            style.bigPicture(picture);
            return this;
        }

        public BigPictureStyle setBigContentTitle(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence text) {
            style.setSummaryText(text);
            return this;
        }

        Notification.Style frameworkStyle() {
            return style;
        }
    }
}
