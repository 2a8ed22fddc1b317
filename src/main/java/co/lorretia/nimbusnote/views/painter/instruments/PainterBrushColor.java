package co.lorretia.nimbusnote.views.painter.instruments;

/**
 * Takes the brush colour chosen on the painter toolbar, as an ARGB int.
 */
public interface PainterBrushColor {
    void onBrushColorChanged(int color);
}
