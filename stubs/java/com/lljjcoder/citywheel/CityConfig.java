// Stand-in for the city picker's CityConfig: the app builds it with defaults only, so it holds just the dialog title.
package com.lljjcoder.citywheel;

public class CityConfig {
    public String title;

    private CityConfig(Builder builder) {
        this.title = builder.title;
    }

    public static class Builder {
        private String title = "选择城市";

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
