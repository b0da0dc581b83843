/*
 * Builds ESC/POS printer commands in one fixed 1 MB byte buffer and leaves the connection and the
 * sending to subclasses. Every command method and importData writes its bytes at mIndex and moves
 * mIndex past them, so the buffer holds the commands in the order they were called. Text is
 * encoded with the charset set by setCharset, bitmaps become 24-dot column images, and Code128_B
 * writes a barcode command with a computed check character. begin wakes and initialises the
 * printer, then rewinds the buffer; clearData rewinds it without erasing old bytes.
 */
package com.selnetra.core.printer;

import android.graphics.Bitmap;

import java.nio.charset.Charset;

/**
 * This class defines the APIs shared by all printer connections.
 * Also it defines the standard ESC/POS commands of Thermal printer.
 */
public abstract class BasePrinter {
    /**
     * Selector passed to AddCodePrint; it is the only type that method acts on.
     */
    public static final int Code128_B = 0x2DC;
    public static final int PRINTER_CONNECT_FAILURE = 0;
    public static final int PRINTER_CONNECT_SUCCESS = 1;
    protected static final int DEFAULT_CMD_BUFFER_LEN = 1024 * 1024;
    /**
     * Stored and returned through the accessors; importData(String) encodes with mCharset, not
     * with this flag.
     */
    private boolean mUseUTF8 = false;
    /**
     * When this is null, importData(String) writes nothing, so setCharset must be called before
     * text is imported.
     */
    private Charset mCharset = null;
    private EncodingMode mEncodingMode = EncodingMode.UNKNOWN;
    /**
     * Shared output buffer; the valid bytes are indices 0 to mIndex - 1.
     */
    protected byte[] mCmdBuffer = new byte[DEFAULT_CMD_BUFFER_LEN];
    protected int mIndex = 0;

    public boolean isUseUTF8() {
        return mUseUTF8;
    }

    public void setUseUTF8(boolean useUTF8) {
        this.mUseUTF8 = useUTF8;
    }

    public EncodingMode getEncodingMode() {
        return mEncodingMode;
    }

    public void setEncodingMode(EncodingMode encodingMode) {
        mEncodingMode = encodingMode;
    }

    public void setCharset(Charset charset) {
        mCharset = charset;
    }

    public void clearData() {
        // Only the write position moves, so earlier bytes stay in the array until new commands
        // overwrite them.
        mIndex = 0;
    }

    public void importData(byte[] data, int len) {
        // A chunk that would go past the buffer end is dropped whole, with nothing written, not
        // cut short. len must not exceed data.length, because exactly len bytes are read from
        // data.
        if (data != null && len > 0 && mIndex + len <= DEFAULT_CMD_BUFFER_LEN) {
            for (int j = 0; j < len; j++) {
                mCmdBuffer[mIndex++] = data[j];
            }
        }
    }

    public void importData(String data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (mCharset != null) {
            // The charset decides the byte count; in a multi-byte charset a two-character string
            // can give four or more bytes.
            byte[] printData = data.getBytes(mCharset);
            if (printData != null) {
                importData(printData, printData.length);
            }
        }
    }

    public void importImageData(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The bitmap is turned into raster commands first, then copied in through the same size
        // check as any other data.
        byte[] image = draw2PxPoint(bitmap);
        importData(image, image.length);
    }

    private static byte[] draw2PxPoint(Bitmap bitmap) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The array is sized from the pixel count plus one byte per row, and each stripe is
        // written into it in turn.
        byte[] data = new byte[(width * height) / 8 + height];

        // ESC 3 0 sets line spacing to zero, so the 24-dot stripes below print with no gaps
        // between them.
        data[0] = 0x1B;
        data[1] = 0x33;
        data[2] = 0;
        int k = 3;

        // Comparing against the fractional height rounds the stripe count up. For a height of 50,
        // 50 / 24.0 is about 2.08, so i runs 0, 1 and 2, and the last stripe is padded with white.
        for (int i = 0; i < (float) (height / 24.0); i++) {

            // ESC * with mode 33 starts a 24-dot image stripe. The next two bytes give the width
            // in columns, low byte first: a width of 384 gives 128 and 1.
            data[k++] = 0x1B;
            data[k++] = 0x2A;
            data[k++] = 33;
            data[k++] = (byte) (bitmap.getWidth() % 256);
            data[k++] = (byte) (bitmap.getWidth() / 256);

            for (int j = 0; j < bitmap.getWidth(); j++) {
                // Each column is three bytes, each byte covering 8 vertical pixels, 24 pixels down
                // in all.
                for (int m = 0; m < 3; m++) {
                    for (int n = 0; n < 8; n++) {
                        byte b = px2Byte(j, i * 24 + m * 8 + n, bitmap);
                        // This sets data[k] to 2 * data[k] + b, shifting left and adding the new
                        // bit, so the topmost pixel of each group ends up in the most significant
                        // bit.
                        data[k] += data[k] + b;
                    }
                    k++;
                }
            }
            // A line feed after each stripe prints it and moves down to the next.
            data[k++] = 0x0A;// 换行
        }
        return data;
    }

    //灰度图片黑白化，黑色是1，白色是0
    private static byte px2Byte(int x, int y, Bitmap bitmap) {
        // Coordinates past the bitmap edge give 0, which pads the last stripe with white dots.
        byte b;

        int pixel;
        int color;
        if (x < bitmap.getWidth() && y < bitmap.getHeight()) {
            pixel = bitmap.getPixel(x, y);
            int R = (pixel & 0xff0000) >> 16; // 取高两位
            int G = (pixel & 0xff00) >> 8; // 取中两位
            int B = pixel & 0xff; // 取低两位
            color = RGB2Gray(R, G, B);
            // Any gray level below 224 prints as a dot. Mid gray 0x808080 gives about 128, so 1;
            // white 0xFFFFFF gives 255, so 0.
            if (color < 224) {
                b = 1;
            } else {
                b = 0;
            }
        } else {
            b = 0;

        }
        return b;
    }

    /**
     * 图片灰度的转化
     */
    private static int RGB2Gray(int r, int g, int b) {
        // The weights add up to 1.0, so the result stays within 0..255 for channel values in that
        // range.
        return (int) (0.299 * r + 0.587 * g + 0.114 * b);  //灰度转化公式
    }

    /**
     * Print the buffered line and feed one line.
     */
    public void LF() {
        //LF
        mCmdBuffer[mIndex++] = 0xA;
    }

    /**
     * Carriage return.
     */
    public void CR() {
        //CR
        mCmdBuffer[mIndex++] = 0xD;
    }

    /**
     * Self test, start a printer self test.
     */
    public void selfTestPrint() {
        //Self test print
        mCmdBuffer[mIndex++] = 0x12;
        mCmdBuffer[mIndex++] = 0x54;
    }

    /**
     * Set the right-side character spacing.
     */
    public void setRightSpacing(byte spacing) {
        //ESC SP
        mCmdBuffer[mIndex++] = 0x1B;
        mCmdBuffer[mIndex++] = 0x20;
        mCmdBuffer[mIndex++] = spacing;
    }

    /**
     * Set the absolute print position, measured from the start of the line as nl + nh * 256.
     */
    public void setAbsolutePrintPosition(byte nl, byte nh) {
        //ESC $
        mCmdBuffer[mIndex++] = 0x1B;
        mCmdBuffer[mIndex++] = 0x24;
        mCmdBuffer[mIndex++] = nl;
        mCmdBuffer[mIndex++] = nh;
    }

    /**
     * Set the print position relative to the current position, as nl + nh * 256.
     */
    public void setRelativePrintPosition(byte nl, byte nh) {
        //ESC \
        mCmdBuffer[mIndex++] = 0x1B;
        mCmdBuffer[mIndex++] = 0x5C;
        mCmdBuffer[mIndex++] = nl;
        mCmdBuffer[mIndex++] = nh;
    }

    /**
     * Set the line spacing to the default line spacing.
     */
    public void setDefaultLineSpacing() {
        //ESC 2
        mCmdBuffer[mIndex++] = 0x1B;
        mCmdBuffer[mIndex++] = 0x32;
    }

    /**
     * Set the line spacing to n.
     */
    public void setLineSpacing(byte n) {
        //ESC 3
        mCmdBuffer[mIndex++] = 0x1B;
        mCmdBuffer[mIndex++] = 0x33;
        mCmdBuffer[mIndex++] = n;
    }

    /**
     * Set the left margin to nl + nh * 256.
     */
    public void setLeftStartSpacing(byte nl, byte nh) {
        //GS L
        mCmdBuffer[mIndex++] = 0x1D;
        mCmdBuffer[mIndex++] = 0x4C;
        mCmdBuffer[mIndex++] = nl;
        mCmdBuffer[mIndex++] = nh;
    }

    /**
     * Set the printing area width to nl + nh * 256.
     */
    public void setAreaWidth(byte nl, byte nh) {
        //GS W
        mCmdBuffer[mIndex++] = 0x1D;
        mCmdBuffer[mIndex++] = 0x57;
        mCmdBuffer[mIndex++] = nl;
        mCmdBuffer[mIndex++] = nh;
    }

    /**
     * Select the character print mode.
     */
    public void setCharacterPrintMode(byte n) {
        //ESC !
        mCmdBuffer[mIndex++] = 0x1B;
        mCmdBuffer[mIndex++] = 0x21;
        mCmdBuffer[mIndex++] = n;
    }

    /**
     * Set the underline mode.
     */
    public void setUnderline(byte underline) {
        //ESC -
        mCmdBuffer[mIndex++] = 0x1B;
        mCmdBuffer[mIndex++] = 0x2D;
        mCmdBuffer[mIndex++] = underline;
    }

    /**
     * Turn bold printing on or off.
     */
    public void setBold(byte bold) {
        //ESC E
        mCmdBuffer[mIndex++] = 0x1B;
        mCmdBuffer[mIndex++] = 0x45;
        mCmdBuffer[mIndex++] = bold;
    }

    /**
     * Select the character font.
     */
    public void setCharacterFont(byte font) {
        //ESC M
        mCmdBuffer[mIndex++] = 0x1B;
        mCmdBuffer[mIndex++] = 0x4D;
        mCmdBuffer[mIndex++] = font;
    }

    /**
     * Turn character rotation on or off.
     */
    public void setRotate(byte rotate) {
        //ESC V
        mCmdBuffer[mIndex++] = 0x1B;
        mCmdBuffer[mIndex++] = 0x56;
        mCmdBuffer[mIndex++] = rotate;
    }

    /**
     * Set the alignment of the whole line 0: left alignment; 1: center 2: right alignment 48~50: left, center, right
     */
    public void setAlignMode(byte mode) {
        //ESC a
        mCmdBuffer[mIndex++] = 0x1B;
        mCmdBuffer[mIndex++] = 0x61;
        mCmdBuffer[mIndex++] = mode;
    }

    /**
     * Turn inverted printing on or off.
     */
    public void setInvertPrint(byte invert) {
        //ESC {
        mCmdBuffer[mIndex++] = 0x1B;
        mCmdBuffer[mIndex++] = 0x7B;
        mCmdBuffer[mIndex++] = invert;
    }

    /**
     * Set the character enlargement.
     */
    public void setFontEnlarge(byte enlarge) {
        //GS !
        mCmdBuffer[mIndex++] = 0x1D;
        mCmdBuffer[mIndex++] = 0x21;
        mCmdBuffer[mIndex++] = enlarge;

    }

    /**
     * Turn white-on-black reverse printing on or off.
     */
    public void setBlackReversePrint(byte n) {
        //GS B
        mCmdBuffer[mIndex++] = 0x1D;
        mCmdBuffer[mIndex++] = 0x42;
        mCmdBuffer[mIndex++] = n;
    }

    /**
     * Set the Chinese character print mode.
     */
    public void setChineseCharacterMode(byte mode) {
        //FS !
        mCmdBuffer[mIndex++] = 0x1C;
        mCmdBuffer[mIndex++] = 0x21;
        mCmdBuffer[mIndex++] = mode;
    }

    /**
     * Select Chinese character mode.
     */
    public void selChineseCodepage() {
        //FS &
        mCmdBuffer[mIndex++] = 0x1C;
        mCmdBuffer[mIndex++] = 0x26;
    }

    /**
     * FS . leaves the Chinese character mode entered by selChineseCodepage.
     */
    public void cancelChineseCodepage() {
        //FS .
        mCmdBuffer[mIndex++] = 0x1C;
        mCmdBuffer[mIndex++] = 0x2E;
    }

    /**
     * FS - sets underline for Chinese characters only, apart from setUnderline.
     */
    public void setChineseUnderline(byte underline) {
        //FS -
        mCmdBuffer[mIndex++] = 0x1C;
        mCmdBuffer[mIndex++] = 0x2D;
        mCmdBuffer[mIndex++] = underline;
    }

    /**
     * Send a pulse to drawer pin n; t1 and t2 set the pulse times.
     */
    public void openDrawer(byte n, byte t1, byte t2) {
        //ESC p
        mCmdBuffer[mIndex++] = 0x1B;
        mCmdBuffer[mIndex++] = 0x70;
        mCmdBuffer[mIndex++] = n;
        mCmdBuffer[mIndex++] = t1;
        mCmdBuffer[mIndex++] = t2;
    }

    /**
     * Cut paper to fully cut paper.
     */
    public void cutPaper() {
        //ESC i
        mCmdBuffer[mIndex++] = 0x1B;
        mCmdBuffer[mIndex++] = 0x69;
    }

    /**
     * Partial paper cutting.
     */
    public void partialCutPaper() {
        //ESC m
        mCmdBuffer[mIndex++] = 0x1B;
        mCmdBuffer[mIndex++] = 0x6D;
    }

    /**
     * Feed paper to a specified stop position, and cut the paper.
     */
    public void feedAndCutPaper(byte b) {
        //GS V
        mCmdBuffer[mIndex++] = 0x1D;
        mCmdBuffer[mIndex++] = 0x56;
        // 0x42 picks the GS V function that feeds by b units before cutting.
        mCmdBuffer[mIndex++] = 0x42;
        mCmdBuffer[mIndex++] = b;
    }

    public void AddCodePrint(int type, String codedata) {
        // Types other than Code128_B leave the buffer unchanged.
        switch (type) {
            case Code128_B: {
                Code128_B(codedata);
                return;
            }
        }

    }

    private void Code128_B(String code128_bCodeString) {


        int i, bCodeLength, tableLine = 0, weightedSum = 0;
        bCodeLength = code128_bCodeString.length();
        tableLine = bCodeLength;

        // GS k with 0x49 is the CODE128 barcode command; the next byte is the count of data bytes
        // that follow.
        mCmdBuffer[mIndex++] = (byte) 0x1D;
        mCmdBuffer[mIndex++] = (byte) 0x6B;
        mCmdBuffer[mIndex++] = (byte) 0x49;
        // length byte, filled in once the data and check character are known
        int lengthIndex = mIndex++;
        // {B selects code set B; these two bytes count toward the length byte.
        mCmdBuffer[mIndex++] = (byte) 0x7B;
        mCmdBuffer[mIndex++] = (byte) 0x42;

        // Only strings of 1 to 30 characters get data and a check character.
        if ((bCodeLength <= 30)&& (bCodeLength>0)) {
            for (i = 0x00; i < bCodeLength; i++) {
                // Only characters 0x20 to 0x7F are accepted, the range of code set B.
                if ((code128_bCodeString.charAt(i) > 0x7f) || (code128_bCodeString.charAt(i) < 0x20)) {
                    return;
                }
            }
            int jishu = 0;
            for(i=0 ;i < bCodeLength; i++) {
                mCmdBuffer[mIndex++] = (byte)code128_bCodeString.charAt(i);
                // A literal '{' is written twice so the printer does not read it as the start of a
                // code-set prefix; jishu counts the extra bytes for the length byte.
                if(code128_bCodeString.charAt(i) == 0x7b){
                    mCmdBuffer[mIndex++] = (byte)code128_bCodeString.charAt(i);
                    jishu=jishu+1;
                }
            }

            for (i = 0; i < bCodeLength; i++) {
                // The value of a code set B character is its code minus 0x20, weighted by position
                // starting at 1. For "A", 33 * 1 = 33.
                weightedSum = weightedSum + (code128_bCodeString.charAt(i) - 0x20) * (i + 1);
            }
            // 104 is the start-B value. For "A", (104 + 33) % 103 = 34.
            weightedSum = 104 + weightedSum;
            weightedSum = weightedSum % 103;

            if ((weightedSum >= 0) && (weightedSum <= 95)) {
                // Values 0 to 95 map back to a single character. For "A" that is 0x20 + 34 = 'B',
                // and the length byte is 1 + 3 + 0 = 4: two prefix bytes, one data byte and one
                // check byte.
                mCmdBuffer[mIndex++] = (byte)(0x20 + weightedSum);
                mCmdBuffer[lengthIndex] = (byte)(tableLine + 3+jishu);
            } else if (weightedSum == 96)  // {3}
            {
                // Values 96 to 102 have no printable code set B character, so each is written as a
                // two-byte {x escape, and the length byte counts one extra.
                mCmdBuffer[mIndex++] = (byte) 0x7B;
                mCmdBuffer[mIndex++] = (byte) 0x33;
                mCmdBuffer[lengthIndex] = (byte)(tableLine + 4+jishu);
            } else if (weightedSum == 97)  // {2}
            {
                mCmdBuffer[mIndex++] = (byte) 0x7B;
                mCmdBuffer[mIndex++] = (byte) 0x32;
                mCmdBuffer[lengthIndex] = (byte)(tableLine + 4+jishu);
            } else if (weightedSum == 98)  // {S}
            {
                mCmdBuffer[mIndex++] = (byte) 0x7B;
                mCmdBuffer[mIndex++] = (byte) 0x53;
                mCmdBuffer[lengthIndex] = (byte)(tableLine + 4+jishu);
            } else if (weightedSum == 99)  // {C}
            {
                mCmdBuffer[mIndex++] = (byte) 0x7B;
                mCmdBuffer[mIndex++] = (byte) 0x43;
                mCmdBuffer[lengthIndex] = (byte)(tableLine + 4+jishu);
            } else if (weightedSum == 100) // {4}
            {
                mCmdBuffer[mIndex++] = (byte) 0x7B;
                mCmdBuffer[mIndex++] = (byte) 0x34;
                mCmdBuffer[lengthIndex] = (byte)(tableLine + 4+jishu);
            } else if (weightedSum == 101) // { A }
            {
                mCmdBuffer[mIndex++] = (byte) 0x7B;
                mCmdBuffer[mIndex++] = (byte) 0x41;
                mCmdBuffer[lengthIndex] = (byte)(tableLine + 4+jishu);
            } else if (weightedSum == 102) // { 1 }
            {
                mCmdBuffer[mIndex++] = (byte) 0x7B;
                mCmdBuffer[mIndex++] = (byte) 0x31;
                mCmdBuffer[lengthIndex] = (byte)(tableLine + 4+jishu);
            }
        }
    }


    public void begin() {
        // clearData runs last, so the buffer starts empty whatever the two earlier calls left in
        // it.
        wakeUpPrinter();
        initPrinter();
        clearData();
    }

    public abstract void wakeUpPrinter();

    public abstract boolean initPrinter();

    public abstract boolean execute();

    public abstract boolean isNoConnection();

    public abstract boolean close();

    public abstract boolean sendPrintData();

    /**
     * The two overloads differ only in whether a byte count is given.
     */
    protected abstract boolean sendData(byte[] data);

    protected abstract boolean sendData(byte[] data, int len);

    /**
     * Each mode carries a numeric value, and fromVal maps such a value back to the matching
     * constant.
     */
    public enum EncodingMode {
        UNKNOWN(-1),
        DOUBLE(44),
        SINGLE(45),
        ARABIC(46),
        VIETNAMESE(47),
        THAI(48);

        public final int val;

        EncodingMode(int value) {
            val = value;
        }

        /**
         * Linear search over the constants. fromVal(46) gives ARABIC; a value no constant holds,
         * such as 0, gives UNKNOWN instead of an exception.
         */
        public static EncodingMode fromVal(int value) {
            for (EncodingMode mode : values()) {
                if (mode.val == value) {
                    return mode;
                }
            }
            return UNKNOWN;
        }
    }
}
