package com.brinotro.chocolateime.imagecrop;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HighlightViewTest {

    private HighlightView highlight;

    /**
     * A 400x300 image shown at twice its size, with a 200x200 crop at (100, 50) in image pixels.
     */
    @Before
    public void setUp() {
        highlight = new HighlightView(new View(RuntimeEnvironment.getApplication()));
        Matrix m = new Matrix();
        m.setScale(2F, 2F);
        highlight.setup(m, new Rect(0, 0, 400, 300), new RectF(100, 50, 300, 250), false);
    }

    @Test
    public void movingTheRectangleMovesTheCropInImagePixelsAndKeepsItInTheImage() {
        assertEquals(new Rect(200, 100, 600, 500), highlight.cropRect);
        assertEquals(HighlightView.MOVE, highlight.hitTest(400, 300));

        highlight.moveBy(HighlightView.MOVE, 60, -20);
        assertEquals(new Rect(130, 40, 330, 240), highlight.getCropRect());
        assertEquals(new Rect(260, 80, 660, 480), highlight.cropRect);

        highlight.moveBy(HighlightView.MOVE, 1000, 1000);
        assertEquals(new Rect(200, 100, 400, 300), highlight.getCropRect());
    }

    @Test
    public void draggingAnEdgeResizesAboutTheCentre() {
        assertEquals(HighlightView.GROW_NONE, highlight.hitTest(50, 50));
        int right = highlight.hitTest(600, 300);
        assertEquals(HighlightView.GROW_RIGHT_EDGE, right);

        highlight.moveBy(right, -40, 0);
        assertEquals(new Rect(110, 50, 290, 250), highlight.getCropRect());

        // Taller than the image is cut to the image's height.
        highlight.moveBy(highlight.hitTest(400, 500), 0, 400);
        assertEquals(new Rect(110, 0, 290, 300), highlight.getCropRect());
    }
}
