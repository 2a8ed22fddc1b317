package co.lorretia.nimbusnote.views.painter.instruments;

/**
 * Takes the brush thickness chosen on the painter toolbar.
 */
public interface PainterBrushSize {

    /**
     * From thinnest (s0) to thickest (s3); getSize is the stroke width in pixels.
     */
    enum SIZE {
        s0(2f),
        s1(5f),
        s2(10f),
        s3(18f);

        private final float size;

        SIZE(float size) {
            this.size = size;
        }

        public float getSize() {
            return size;
        }
    }

    void onBrushSizeChanged(SIZE size);
}
