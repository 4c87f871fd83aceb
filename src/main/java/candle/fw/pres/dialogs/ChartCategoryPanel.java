package candle.fw.pres.dialogs;

/**
 * The "Category" style page of a chart without axes (a pie): the font of the category labels.
 * It is the axis page built with the title CATEGORY_LABEL_STR, keeping the font under the
 * category axis keys ("-4229" name, "-4230" size, "-4231" style) that the pie's labels read.
 */
public class ChartCategoryPanel extends ChartAxisPanel
{
    /**
     * Constructs an empty page; init builds it.
     */
    public ChartCategoryPanel()
    {
    }
}
