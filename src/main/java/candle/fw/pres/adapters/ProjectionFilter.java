package candle.fw.pres.adapters;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.projection.IlvProjection;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageFilter;

/**
 * Re-projects a raster map. The source image covers a range of latitudes and longitudes evenly
 * (one pixel row per latitude step, one column per longitude step); the filtered image shows
 * that range drawn in a projection, fitted into the image dimension and enlarged at most by the
 * maximum scale. Pixels outside the map are transparent. After the image is complete, the
 * filter tells how many projected units a pixel spans and at which pixel the projected origin
 * (0, 0) lies, so that other points can be placed on the image.
 */
public class ProjectionFilter extends ImageFilter {

    private final IlvProjection projection;
    private int width = 300;
    private int height = 300;
    private double maxScale = 1.0;
    private double latMin = -Math.PI / 2;
    private double latMax = Math.PI / 2;
    private double lonMin = -Math.PI;
    private double lonMax = Math.PI;
    private int srcWidth;
    private int srcHeight;
    private int[] srcPixels;
    private double unitsPerPixel = 1.0;
    private IlvCoordinate xyCenter;

    /**
     * @param projection the projection the map is drawn in
     */
    public ProjectionFilter(IlvProjection projection) {
        this.projection = projection;
    }

    /** @return the projection the map is drawn in */
    public IlvProjection getProjection() {
        return projection;
    }

    /**
     * @param w the largest width of the projected image
     * @param h the largest height of the projected image
     */
    public void setImageDimension(int w, int h) {
        width = w;
        height = h;
    }

    /** @param scale the largest enlargement of the source image */
    public void setMaxScale(double scale) {
        maxScale = scale;
    }

    /**
     * Sets the range the source image covers, in radians.
     *
     * @param latMin the latitude of its bottom row
     * @param latMax the latitude of its top row
     * @param lonMax the longitude of its right column
     * @param lonMin the longitude of its left column
     */
    public void setSourceRange(double latMin, double latMax, double lonMax, double lonMin) {
        this.latMin = latMin;
        this.latMax = latMax;
        this.lonMax = lonMax;
        this.lonMin = lonMin;
    }

    /** @return the projected units one pixel of the filtered image spans */
    public double getUnitsPerPixel() {
        return unitsPerPixel;
    }

    /** @return the pixel of the filtered image at the projected origin, or null before it is made */
    public IlvCoordinate getXYCenter() {
        return xyCenter;
    }

    /** The filter itself takes the pixels, so that its scale and centre can be read afterwards. */
    public ImageFilter getFilterInstance(ImageConsumer ic) {
        consumer = ic;
        return this;
    }

    public void setDimensions(int w, int h) {
        srcWidth = w;
        srcHeight = h;
        srcPixels = new int[w * h];
    }

    public void setColorModel(ColorModel model) {
        consumer.setColorModel(ColorModel.getRGBdefault());
    }

    public void setHints(int hints) {
        consumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
                          | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
                srcPixels[(y + j) * srcWidth + x + i] = model.getRGB(pixels[off + j * scansize + i] & 0xff);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
                srcPixels[(y + j) * srcWidth + x + i] = model.getRGB(pixels[off + j * scansize + i]);
    }

    /** Once the source is complete, hands on the projected image. */
    public void imageComplete(int status) {
        if (status != IMAGEERROR && status != IMAGEABORTED && srcPixels != null)
            project();
        consumer.imageComplete(status);
    }

    /** Projects the source range and sends the resulting pixels to the consumer. */
    private void project() {
        // bounds of the projected range, sampled along a grid
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i <= 40; i++) {
            for (int j = 0; j <= 40; j++) {
                IlvCoordinate c = new IlvCoordinate(lonMin + (lonMax - lonMin) * i / 40, latMin + (latMax - latMin) * j / 40);
                if (forward(c)) {
                    minX = Math.min(minX, c.x);
                    maxX = Math.max(maxX, c.x);
                    minY = Math.min(minY, c.y);
                    maxY = Math.max(maxY, c.y);
                }
            }
        }
        if (minX > maxX || minY > maxY) {
            minX = minY = -1;
            maxX = maxY = 1;
        }
        double w = Math.min(width, srcWidth * maxScale);
        double h = Math.min(height, srcHeight * maxScale);
        unitsPerPixel = Math.max((maxX - minX) / w, (maxY - minY) / h);
        if (!(unitsPerPixel > 0))
            unitsPerPixel = 1.0;
        int outW = Math.max(1, (int) Math.ceil((maxX - minX) / unitsPerPixel));
        int outH = Math.max(1, (int) Math.ceil((maxY - minY) / unitsPerPixel));
        xyCenter = new IlvCoordinate(-minX / unitsPerPixel, maxY / unitsPerPixel);

        int[] out = new int[outW * outH];
        for (int py = 0; py < outH; py++) {
            for (int px = 0; px < outW; px++) {
                double x = minX + (px + 0.5) * unitsPerPixel;
                double y = maxY - (py + 0.5) * unitsPerPixel;
                IlvCoordinate c = new IlvCoordinate(x, y);
                if (!inverse(c))
                    continue;
                double lon = c.x;
                // the range may reach past +-180 degrees; bring the longitude into it
                while (lon < lonMin)
                    lon += 2 * Math.PI;
                while (lon > lonMax)
                    lon -= 2 * Math.PI;
                if (lon < lonMin || c.y < latMin || c.y > latMax)
                    continue;
                int sx = (int) ((lon - lonMin) / (lonMax - lonMin) * srcWidth);
                int sy = (int) ((latMax - c.y) / (latMax - latMin) * srcHeight);
                out[py * outW + px] = srcPixels[Math.min(sy, srcHeight - 1) * srcWidth + Math.min(sx, srcWidth - 1)];
            }
        }
        consumer.setDimensions(outW, outH);
        consumer.setPixels(0, 0, outW, outH, ColorModel.getRGBdefault(), out, 0, outW);
    }

    private boolean forward(IlvCoordinate c) {
        try {
            projection.forward(c);
            return !Double.isNaN(c.x) && !Double.isNaN(c.y) && !Double.isInfinite(c.x) && !Double.isInfinite(c.y);
        } catch (Exception e) {
            return false;
        }
    }

    /** Maps a projected point back, accepting it only when it projects onto itself again. */
    private boolean inverse(IlvCoordinate c) {
        double x = c.x;
        double y = c.y;
        try {
            projection.inverse(c);
            IlvCoordinate back = new IlvCoordinate(c.x, c.y);
            return forward(back) && Math.abs(back.x - x) < unitsPerPixel && Math.abs(back.y - y) < unitsPerPixel;
        } catch (Exception e) {
            return false;
        }
    }
}
