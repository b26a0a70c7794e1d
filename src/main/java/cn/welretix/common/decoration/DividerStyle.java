/*
 * Holds a divider's thickness, color and start and end insets, in pixels, and is read by
 * StyledDividerDecoration when it reserves gaps and paints lines.
 */
package cn.welretix.common.decoration;

public class DividerStyle {

  /**
   * Used as the line thickness both for bottom dividers and for right dividers.
   */
  public int height;
  public int color;
  public int startOffset;
  public int endOffset;

  private DividerStyle() {
  }

  /**
   * builder used to create DividerStyle
   */
  public static class Builder {

    private int height;
    private int color;
    private int startOffset;
    private int endOffset;

    public Builder() {
    }

    /**
     * Copies all four fields. The builder has setters only for color and height, so styles built
     * here have zero offsets.
     */
    public DividerStyle build() {
      DividerStyle dividerStyle = new DividerStyle();
      dividerStyle.height = height;
      dividerStyle.color = color;
      dividerStyle.startOffset = startOffset;
      dividerStyle.endOffset = endOffset;
      return dividerStyle;
    }

    public Builder setColor(int color) {
      this.color = color;
      return this;
    }

    public Builder setHeight(int height) {
      this.height = height;
      return this;
    }

  }
}
