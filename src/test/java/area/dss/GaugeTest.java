package area.dss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import oracle.dss.gauge.Gauge;

import org.junit.jupiter.api.Test;

/**
 * A status meter as the SQL monitor's plan table draws its CPU and timeline cells: the threshold
 * colors set through the gauge's threshold (216) color the bands between the thresholds, and the
 * indicator bar reaches the metric's share of the scale.
 */
class GaugeTest
{
    @Test
    void meterDrawsThresholdBandsAndMetric()
    {
        Gauge g = new Gauge();
        Object[][] data = { { 50 }, { 0 }, { 100 }, { 20 }, { 60 } };
        assertTrue(g.setGridData(new Object[] { "DST_METRIC", "DST_MINIMUM", "DST_MAXIMUM", "DST_THRESHOLD", "DST_THRESHOLD" },
                new Object[] { "value", "min", "max", "low", "high" }, new Object[] { "" }, data));
        g.getTopLabel().setPosition(0);
        g.getMetricLabel().setPosition(0);
        g.getTickLabel().setContent(0);
        g.getTickMark().setContent(0);
        g.getThreshold().setFillColor(0, Color.WHITE);
        g.getThreshold().setFillColor(1, Color.BLUE);
        g.getThreshold().setBorderColor(1, Color.WHITE);
        g.getThreshold().setFillColor(2, Color.WHITE);
        g.getPlotArea().setBorderColor(Color.WHITE);
        g.getPlotArea().setFillColor(Color.WHITE);
        g.getGaugeBackground().setBorderColor(Color.WHITE);
        g.getGaugeBackground().setFillColor(Color.WHITE);
        g.getIndicator().setBarBorderColor(Color.GREEN);
        g.getIndicator().setBarFillColor(Color.GREEN);
        g.setGaugeType(1);

        g.setSize(212, 100);
        BufferedImage image = new BufferedImage(212, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        g.paint(graphics);
        graphics.dispose();

        // The band row (above the bar) is blue from the low to the high threshold; the bar row green up to the metric.
        assertEquals(0.4, share(image, 30, Color.BLUE), 0.03);
        assertEquals(0.5, share(image, 50, Color.GREEN), 0.03);
    }

    private static double share(BufferedImage image, int y, Color color)
    {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++)
        {
            n += image.getRGB(x, y) == color.getRGB() ? 1 : 0;
        }
        return n / 200.0;
    }
}
