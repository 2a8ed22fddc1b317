package co.lorretia.nimbusnote.views.painter.instruments;

/**
 * Takes the drawing instrument chosen on the painter toolbar.
 */
public interface PainterFigure {

    enum FIGURE {
        RB_PENCIL,
        RB_LINE,
        RB_RECTANGLE,
        RB_CIRCLE,
        RB_ARROW
    }

    void onFigureChanged(FIGURE figure);
}
