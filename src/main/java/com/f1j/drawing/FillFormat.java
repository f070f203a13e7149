/*
 * Extends the paint package's fill format with gradient, texture, picture, pattern and opacity
 * accessors, plus shared constant instances. Pattern and texture constants carry a short code
 * passed to their constructor, while gradient and gradient-colour constants take none. m_patterns
 * merges this interface's patterns with the parent's into one indexed table. updateMSOColors takes
 * a PropertyContainer, the same type EscherWriter.writeGelFrame serializes.
 */
package com.f1j.drawing;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;

public interface FillFormat extends com.f1j.paint.FillFormat {

    /**
     * Like every interface field this is implicitly static and final, so a single instance is
     * shared by all implementations and callers.
     */
    public final EProperty eOpacity = new EProperty();

    /**
     * The codes cover 19 to 49, with each of the 31 values used once; they are listed
     * alphabetically rather than by code, so 40Percent is 20 while 5Percent is 19.
     */
    public final EPattern ePattern40Percent = new EPattern((short) 20);
    public final EPattern ePattern5Percent = new EPattern((short) 19);
    public final EPattern ePattern60Percent = new EPattern((short) 21);
    public final EPattern ePattern75Percent = new EPattern((short) 22);
    public final EPattern ePattern80Percent = new EPattern((short) 23);
    public final EPattern ePattern90Percent = new EPattern((short) 24);
    public final EPattern ePatternDashedDownwardDiagonal = new EPattern((short) 36);
    public final EPattern ePatternDashedHorizontal = new EPattern((short) 33);
    public final EPattern ePatternDashedUpwardDiagonal = new EPattern((short) 37);
    public final EPattern ePatternDashedVertical = new EPattern((short) 32);
    public final EPattern ePatternDiagonalBrick = new EPattern((short) 29);
    public final EPattern ePatternDivot = new EPattern((short) 44);
    public final EPattern ePatternDottedDiamond = new EPattern((short) 40);
    public final EPattern ePatternDottedGrid = new EPattern((short) 27);
    public final EPattern ePatternHorizontalBrick = new EPattern((short) 28);
    public final EPattern ePatternLargeCheckerBoard = new EPattern((short) 25);
    public final EPattern ePatternLargeConfetti = new EPattern((short) 41);
    public final EPattern ePatternLargeGrid = new EPattern((short) 26);
    public final EPattern ePatternNarrowHorizontal = new EPattern((short) 31);
    public final EPattern ePatternNarrowVertical = new EPattern((short) 30);
    public final EPattern ePatternOutlinedDiamond = new EPattern((short) 39);
    public final EPattern ePatternPlaid = new EPattern((short) 48);
    public final EPattern ePatternShingle = new EPattern((short) 46);
    public final EPattern ePatternSmallConfetti = new EPattern((short) 42);
    public final EPattern ePatternSolidDiamond = new EPattern((short) 38);
    public final EPattern ePatternSphere = new EPattern((short) 49);
    public final EPattern ePatternWave = new EPattern((short) 45);
    public final EPattern ePatternWeave = new EPattern((short) 47);
    public final EPattern ePatternWideDownwardDiagonal = new EPattern((short) 34);
    public final EPattern ePatternWideUpwardDiagonal = new EPattern((short) 35);
    public final EPattern ePatternZigZag = new EPattern((short) 43);

    /**
     * Gradient state is read as a style, a separate short variant and a double degree;
     * setTwoColorGradient below takes the same style and variant pair.
     */
    public EGradient getGradientStyle();

    public short getGradientVariant();

    public double getGradientDegree();

    public EGradientColor getGradientColorType();

    /**
     * Preset textures are read and set as ETexture constants, while user textures are set by a
     * String through setUserTexture.
     */
    public ETexture getPresetTexture();

    public void setPresetTexture(ETexture t);

    public String getTextureName();

    public void setUserTexture(String picture);

    public boolean isTextureTypeUser();

    public String getPictureName();

    public String getPatternName();

    public boolean isCustomColorAllowed();

    public void updateMSOColors(PropertyContainer atoms);

    public double getOpacity();

    public void setOpacity(double alpha);

    public void setTwoColorGradient(EGradient style, short variant);

    /**
     * Both use Const rather than FillFormat, so a caller cloning a fill format must cast the
     * result back.
     */
    public Const clone(CopyInfo info);

    public void copy(Const src, CopyInfo info);

    // Instances of enums
    public final EType eFillGradient = new EType();
    public final EType eFillPicture = new EType();
    public final EType eFillTextured = new EType();
    public final EGradientColor eGradientOneColor = new EGradientColor();
    public final EGradientColor eGradientTwoColors = new EGradientColor();
    public final EGradient eGradientDiagonalDown = new EGradient();
    public final EGradient eGradientDiagonalUp = new EGradient();
    public final EGradient eGradientFromCenter = new EGradient();
    public final EGradient eGradientFromCorner = new EGradient();
    public final EGradient eGradientFromTile = new EGradient();
    public final EGradient eGradientHorizontal = new EGradient();
    public final EGradient eGradientVertical = new EGradient();
    /**
     * The 24 texture codes cover 65 to 88 with no gaps or repeats and are listed out of numeric
     * order, for example Bouquet 76 and Newsprint 65.
     */
    public final ETexture eTextureBouquet = new ETexture((short) 76);
    public final ETexture eTextureCanvas = new ETexture((short) 78);
    public final ETexture eTextureDenim = new ETexture((short) 79);
    public final ETexture eTextureGranite = new ETexture((short) 72);
    public final ETexture eTextureMediumWood = new ETexture((short) 88);
    public final ETexture eTextureOak = new ETexture((short) 87);
    public final ETexture eTexturePapyrus = new ETexture((short) 77);
    public final ETexture eTexturePinkTissuePaper = new ETexture((short) 74);
    public final ETexture eTextureRecycledPaper = new ETexture((short) 66);
    public final ETexture eTextureStationery = new ETexture((short) 68);
    public final ETexture eTextureWaterDroplets = new ETexture((short) 81);
    public final ETexture eTextureWovenMat = new ETexture((short) 80);
    public final ETexture eTextureBlueTissuePaper = new ETexture((short) 73);
    public final ETexture eTextureBrownMarble = new ETexture((short) 71);
    public final ETexture eTextureCork = new ETexture((short) 85);
    public final ETexture eTextureFishFossil = new ETexture((short) 83);
    public final ETexture eTextureGreenMarble = new ETexture((short) 69);
    public final ETexture eTextureNewsprint = new ETexture((short) 65);
    public final ETexture eTexturePaperBag = new ETexture((short) 82);
    public final ETexture eTextureParchment = new ETexture((short) 67);
    public final ETexture eTexturePurpleMesh = new ETexture((short) 75);
    public final ETexture eTextureSand = new ETexture((short) 84);
    public final ETexture eTextureWalnut = new ETexture((short) 86);
    public final ETexture eTextureWhiteMarble = new ETexture((short) 70);

    /**
     * Declares no constructor, so the gradient constants are built with the implicit one and,
     * unlike ETexture, pass no code to Enum.
     */
    public final static class EGradient extends com.f1j.util.Enum {
    }

    public final static class EGradientColor extends com.f1j.util.Enum {
    }

    public final static class ETexture extends com.f1j.util.Enum {
        /**
         * The short goes straight to the Enum constructor, and nothing else is stored.
         */
        public ETexture(short stdPalPictureIndex) {
            super(stdPalPictureIndex);
        }
    }

    /**
     * 48 entries: all 31 patterns declared here interleaved with 17 from the parent; index 0 is
     * ePattern5Percent and index 47 is ePatternSolidDiamond, so reordering changes what every
     * index means.
     */
    public final com.f1j.paint.FillFormat.EPattern[] m_patterns = { ePattern5Percent,
            com.f1j.paint.FillFormat.ePattern50Percent, com.f1j.paint.FillFormat.ePatternLightDownwardDiagonal,
            com.f1j.paint.FillFormat.ePatternLightVertical, ePatternDashedDownwardDiagonal, ePatternZigZag, ePatternDivot,
            com.f1j.paint.FillFormat.ePatternSmallGrid, com.f1j.paint.FillFormat.ePattern10Percent, ePattern60Percent,
            com.f1j.paint.FillFormat.ePatternLightUpwardDiagonal, com.f1j.paint.FillFormat.ePatternLightHorizontal,
            ePatternDashedUpwardDiagonal, ePatternWave, ePatternDottedGrid, ePatternLargeGrid,
            com.f1j.paint.FillFormat.ePattern20Percent, com.f1j.paint.FillFormat.ePattern70Percent,
            com.f1j.paint.FillFormat.ePatternDarkDownwardDiagonal, ePatternNarrowVertical, ePatternDashedHorizontal,
            ePatternDiagonalBrick, ePatternDottedDiamond, com.f1j.paint.FillFormat.ePatternSmallCheckerBoard,
            com.f1j.paint.FillFormat.ePattern25Percent, ePattern75Percent, com.f1j.paint.FillFormat.ePatternDarkUpwardDiagonal,
            ePatternNarrowHorizontal, ePatternDashedVertical, ePatternHorizontalBrick, ePatternShingle,
            ePatternLargeCheckerBoard, com.f1j.paint.FillFormat.ePattern30Percent, ePattern80Percent, ePatternWideDownwardDiagonal,
            com.f1j.paint.FillFormat.ePatternDarkVertical, ePatternSmallConfetti, ePatternWeave, com.f1j.paint.FillFormat.ePatternTrellis,
            ePatternOutlinedDiamond, ePattern40Percent, ePattern90Percent, ePatternWideUpwardDiagonal,
            com.f1j.paint.FillFormat.ePatternDarkHorizontal, ePatternLargeConfetti, ePatternPlaid, ePatternSphere,
            ePatternSolidDiamond };
}
