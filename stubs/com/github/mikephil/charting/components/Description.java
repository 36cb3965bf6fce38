// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description: the chart's
// description text component (this stand-in draws no description).
package com.github.mikephil.charting.components;

/**
 * Holds no text or position, unlike the library's Description, which has setText and setPosition.
 */
public class Description extends ComponentBase {
}
