// Stand-in of the ad network's SDK: a banner size in dp; the standard sizes are single objects.
package tech.jalvalor.core_sdk;

/**
 * Outside this package, sizes come from the three shared instances or new CUSTOM objects; equality
 * is by reference.
 */
public abstract class AdSize {

    private final int width;
    private final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static final class BANNER extends AdSize {
        public static final BANNER INSTANCE = new BANNER();

        private BANNER() {
            super(320, 50);
        }
    }

    public static final class LARGE extends AdSize {
        public static final LARGE INSTANCE = new LARGE();

        private LARGE() {
            super(320, 90);
        }
    }

    public static final class RECTANGLE extends AdSize {
        public static final RECTANGLE INSTANCE = new RECTANGLE();

        private RECTANGLE() {
            super(300, 250);
        }
    }

    public static final class CUSTOM extends AdSize {
        public CUSTOM(int width, int height) {
            super(width, height);
        }
    }
}
