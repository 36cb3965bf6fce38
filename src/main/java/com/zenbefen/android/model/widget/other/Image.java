/*
 * Single-pin widget of type IMAGE that holds display settings: where images come from, how they
 * scale, a list of urls, and opacity, scale and rotation values. Text properties arrive through
 * updateProperty, which parses and bounds the numbers and reads the urls value either as a whole
 * list or as one indexed replacement. clear resets only the three numbers to 100, 100 and 0. copy
 * takes every setting from another Image, giving this widget its own clone of the url array, and
 * isChanged checks source, scaling and urls before deferring to the superclass.
 */
package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

import org.apache.commons.lang3.ArrayUtils;

public class Image extends OnePinWidget {

    public Image() {
        super(WidgetType.IMAGE);
    }

    public enum ImageSource {
        URL,
        ALBUM,
        PREDEFINED
    }

    public enum ImageScaling {
        NONE,
        FILL,
        FIT
    }

    private ImageSource source = ImageSource.URL;
    private ImageScaling scaling = ImageScaling.FIT;

    /**
     * Starts as an empty array, which isChanged treats as unchanged.
     */
    private String[] urls = {};
    private int opacity = 100;
    private int scale = 100;
    private int rotation = 0;

    @Override
    public void updateProperty(String property, String propertyValue) {
        super.updateProperty(property, propertyValue);

        switch (property) {
            case "opacity" : {
                // An unparsable value becomes 100, and the result is then bounded to 0..100; for
                // example 150 gives 100 and -5 gives 0.
                this.opacity = NumberParser.parseInt(propertyValue, 100);
                opacity = Math.min(100, Math.max(opacity, 0));
                break;
            }
            case "scale" : {
                // Unlike opacity, an unparsable scale becomes 0 rather than 100 before the same
                // 0..100 bound is applied.
                this.scale = NumberParser.parseInt(propertyValue, 0);
                scale = Math.min(100, Math.max(scale, 0));
                break;
            }
            case "rotation" : {
                // Rotation is not bounded, so any parsed integer is kept.
                this.rotation = NumberParser.parseInt(propertyValue, 0);
                break;
            }
            case "urls" : {
                String[] parts = HardwareMessage.split(propertyValue);
                if (parts.length == 2) {
                    // either a full pair of urls or "index, url" to replace a single entry
                    if (parts[0].startsWith("http")) {
                        urls = parts;
                    } else if (parts[1].startsWith("http")) {
                        // A non-numeric index parses to -1 and fails the range check, as does any
                        // index past the current list; with three urls, the parts "1" and a url
                        // starting with http replace urls[1] in place, while "5" changes nothing.
                        int index = NumberParser.parseInt(parts[0], -1);
                        if (index >= 0 && index < urls.length) {
                            urls[index] = parts[1];
                        }
                    }
                } else if (parts.length > 0) {
                    // One part, or three or more, replace the list whole; an empty split leaves
                    // the list unchanged.
                    urls = parts;
                }
                break;
            }
        }
    }

    @Override
    public void clear() {
        super.clear();
        this.opacity = 100;
        this.scale = 100;
        this.rotation = 0;
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof Image) {
            Image srcImage = (Image) src;
            this.source = srcImage.source;
            this.scaling = srcImage.scaling;
            this.urls = ArrayUtils.clone(srcImage.urls);
            this.opacity = srcImage.opacity;
            this.scale = srcImage.scale;
            this.rotation = srcImage.rotation;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        if (source != ImageSource.URL || scaling != ImageScaling.FIT) {
            return true;
        }
        if (urls.length != 0) {
            return true;
        }
        return super.isChanged(project);
    }

    public ImageSource getSource() {
        return source;
    }

    public void setSource(ImageSource source) {
        this.source = source;
    }

    public ImageScaling getScaling() {
        return scaling;
    }

    public void setScaling(ImageScaling scaling) {
        this.scaling = scaling;
    }

    public String[] getUrls() {
        return urls;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

}
