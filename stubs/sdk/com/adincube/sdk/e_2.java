package com.adincube.sdk;

/** Stand-in for the AdinCube SDK's native ad (obfuscated names as the app calls them): a plain holder of its texts, images and rating. */
public class e_2 {
    public static class Img {
        private final String url;

        public Img(String url) {
            this.url = url;
        }

        public String a() {
            return url;
        }
    }

    private final String title, callToAction, text;
    private final Img icon, image;
    private final Float rating;

    public e_2(String title, String callToAction, String text, Img icon, Img image, Float rating) {
        this.title = title;
        this.callToAction = callToAction;
        this.text = text;
        this.icon = icon;
        this.image = image;
        this.rating = rating;
    }

    public String a() { return title; }

    public String b() { return callToAction; }

    public String c() { return text; }

    public Img d() { return icon; }

    public Img e() { return image; }

    public Float f() { return rating; }
}
