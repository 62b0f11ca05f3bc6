/*
 * Parses a binary lyrics frame found in a byte buffer and turns it into timed lyric lines that
 * callers can later query by index or playback time. GetSLFSampling drives the parse: it finds the
 * "XSYL" tag, reads the fixed header fields and the entry count, then reads each entry's length,
 * time and text into the shared m_ldb10Lyrics store. LoadFrameHeader hands the entry count to
 * LoadEntry through m_nSLFEntryCount, so the header must be read before the entries. The dump and
 * lookup methods only read the store, so they reflect whatever the last GetSLFSampling call
 * loaded.
 */
package com.lorvidor.slfsubs;

import com.lorvidor.util.LogWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

public class SLFDecoder {
    private static final String TAG = "SLFDecoder";

    /**
     * Entry count decoded from the header; it is written by LoadFrameHeader and read by LoadEntry.
     */
    private int m_nSLFEntryCount = 0;
    /**
     * Lines collected by the last parse; it is cleared at the start of each GetSLFSampling call
     * and read by every dump and lookup method.
     */
    private LDBOneLyrics m_ldb10Lyrics = new LDBOneLyrics();

    //init 할 변수 확인. DataValue init 은 별도로 해야 함.(음원당 하나이고 바뀌면 다 사라질게 이 만큼만 initData 실행)
    public int GetSLFSampling(byte[] dataBuffer, int nBuffSize) {
        // Returns 0 on success, -1 when no "XSYL" tag is found, -2 when the header cannot be read,
        // and -3 when the header gives no positive entry count.
        int nRet = 0;
        int nLoadFrameHeaderEndPos = 0;
        LogWrapper.i(TAG, "Start-GetSLFSampling");

        // The count is reset so that a failed header read cannot reuse the count from an earlier
        // buffer.
        m_nSLFEntryCount = 0;
        //reset data
        m_ldb10Lyrics.initData();

        //해당 모든 데이터 카운팅.
        int dwSize = nBuffSize;

        int nXSYLPos = getXSYLPosition(dataBuffer, dwSize);
        if (nXSYLPos < 0) {
            LogWrapper.e(TAG, "Error-GetSLFSampling (1)");
            nRet = -1;
            return nRet;
        }

        LogWrapper.i(TAG, "Start-GetSLFSampling (2)");
        nLoadFrameHeaderEndPos = LoadFrameHeader(dataBuffer, nBuffSize, nXSYLPos);
        if (nLoadFrameHeaderEndPos <= 0) {
            LogWrapper.e(TAG, "Error-GetSLFSampling (2)");
            nRet = -2;
            return nRet;
        }

        LogWrapper.d(TAG, "nEntryPos : " + nLoadFrameHeaderEndPos);

        LogWrapper.i(TAG, "Start-GetSLFSampling (3)");
        boolean bRet = LoadEntry(dataBuffer, nBuffSize, nLoadFrameHeaderEndPos);

        if (bRet == false) {
            nRet = -3;
            LogWrapper.e(TAG, "Error-GetSLFSampling (3)");
            return nRet;
        }

        LogWrapper.i(TAG, "End-GetSLFSampling");
        return nRet;
    }

    /**
     * Returns the offset of the first "XSYL" byte sequence in the buffer, or -1 if none is found.
     */
    public int getXSYLPosition(byte[] encodedDataBuffer, int nSizeEncodedDataBuffer) {
        int nIndex = 0;
        byte[] buf = encodedDataBuffer;
        int nBuffSize = nSizeEncodedDataBuffer;

        for (nIndex = 0; nIndex < nBuffSize - 4; nIndex++) {
            if (buf[nIndex + 0] == 'X' && buf[nIndex + 1] == 'S' && buf[nIndex + 2] == 'Y' && buf[nIndex + 3] == 'L') {
                return nIndex;
            }
        }

        nIndex = -1;
        return nIndex;
    }

    //header 읽다가 바로 이어 값 읽으면 되겠다.
    public int LoadFrameHeader(byte[] pXSYLPos, int nBufferSize, int nXSYLTagStartPos) {
        // The header object is local, so of the header fields only the entry count, copied into
        // m_nSLFEntryCount, outlives this call.
        SLFHeader m_slfHeader = new SLFHeader();
        int nLdex = 0;
        nLdex = nXSYLTagStartPos;

        //xsyl find -> pass
        nLdex += 4;

        // Checks the 10 fixed bytes after the tag (frame size 4, flag 2, encoding 1, language 3);
        // the string and the entry count are checked separately below.
        if (!hasBytes(pXSYLPos, nBufferSize, nLdex, m_slfHeader.getSizebtFrameSize()
                + m_slfHeader.getSizebtFrameHeaderFlag() + m_slfHeader.getSizebtEncoding()
                + m_slfHeader.getSizebtLanguage())) {
            LogWrapper.e(TAG, "Header size exceeds buffer");
            return 0;
        }

        int nWidth = 0;
        //읽을 값들 FrameSize
        nWidth = m_slfHeader.getSizebtFrameSize();
        int j = 0;
        // Frame Size
        for (j = 0; j < nWidth; j++) {
            m_slfHeader.m_btFrameSize[j] = pXSYLPos[nLdex + j];
        }
        nLdex += nWidth;

        //-------------------------------------------------------------
        //Frame Header Flag
        nWidth = 0;
        nWidth = m_slfHeader.getSizebtFrameHeaderFlag();
        for (j = 0; j < nWidth; j++) {
            m_slfHeader.m_btFrameHeaderFlag[j] = pXSYLPos[nLdex + j];
        }
        nLdex += nWidth;

        //-------------------------------------------------------------
        // Encoding(1byte)
        nWidth = 0;
        nWidth = m_slfHeader.getSizebtEncoding();
        m_slfHeader.m_btEncoding = pXSYLPos[nLdex];
        nLdex += nWidth;

        //-------------------------------------------------------------
        //표준 언어 코드 ISO 639－2 규격(3byte)
        nWidth = 0;
        nWidth = m_slfHeader.getSizebtLanguage();
        for (j = 0; j < nWidth; j++) {
            m_slfHeader.m_btLanguage[j] = pXSYLPos[nLdex + j];
        }
        nLdex += nWidth;

        //-------------------------------------------------------------
        //here single byte string load - NULL terminated mime type string
        nWidth = 0;
        // The MIME type is a zero-terminated string of at most 256 bytes; its length excludes the
        // terminator, which the +1 below skips.
        nWidth = StringLengthWorkerA(pXSYLPos, nLdex, 256);
        if (nWidth < 0) {
            LogWrapper.e(TAG, "Mime type string is not terminated");
            return 0;
        }
        byte[] chars = new byte[nWidth+1];
        for (j = 0; j < nWidth; j++) {
            chars[j] = pXSYLPos[nLdex + j];
        }
        nLdex += nWidth + 1;

        String strs = new String(chars);
        m_slfHeader.m_szMineType = strs;
        LogWrapper.d(TAG, "Header Mine Type SRC : " + strs);
        LogWrapper.d(TAG, "Header Mine Type Val " + m_slfHeader.m_szMineType);

        //엔트리 갯수 일단 가져와야 함.
        //-------------------------------------------------------------
        nWidth = 0;
        nWidth = m_slfHeader.getSizebtEntryCount();
        if (!hasBytes(pXSYLPos, nBufferSize, nLdex, nWidth)) {
            LogWrapper.e(TAG, "Entry count exceeds buffer");
            return 0;
        }
        for (j = 0; j < nWidth; j++) {
            m_slfHeader.m_btEntryCount[j] = pXSYLPos[nLdex + j];
        }
        nLdex += nWidth;
        //-------------------------------------------------------------
        m_nSLFEntryCount = ConvertSize(m_slfHeader.m_btEntryCount);

        return nLdex;
    }

    //Entry 읽기 시작.
    public boolean LoadEntry(byte[] pEntryPos, int nBufferSize, int nEntryStartPos) {
        // With no entries the store stays empty and the caller reports -3.
        if (m_nSLFEntryCount <= 0) {
            return false;
        }

        int nStartPos = nEntryStartPos;
        boolean bFirst = true;
        for (int i = 0; i < m_nSLFEntryCount; i++) {

            LogWrapper.i(TAG, "Entry Load Start : " + i);

            //Entry Struct
            SLFEntry slfEntry = new SLFEntry();

            // Any out-of-range entry ends the loop but still returns true, keeping the lines
            // already added.
            if (!hasBytes(pEntryPos, nBufferSize, nStartPos,
                    slfEntry.getSizebtEntryLength() + slfEntry.getSizebtEntryTime())) {
                LogWrapper.e(TAG, "Entry header exceeds buffer : " + i);
                break;
            }

            //Entry Length 4byte read
            int nWidth = 0;
            nWidth = slfEntry.getSizebtEntryLength();

            int j = 0;
            for (j = 0; j < nWidth; j++) {
                slfEntry.m_btEntryLength[j] = pEntryPos[nStartPos + j];
            }

            nStartPos += nWidth;

            //Entry Time 4byte read
            nWidth = 0;
            nWidth = slfEntry.getSizebtEntryTime();
            for (j = 0; j < nWidth; j++) {
                slfEntry.m_btEntryTime[j] = pEntryPos[nStartPos + j];
            }

            nStartPos += nWidth;

            if (slfEntry.m_btEntryTime[0] == 0x7f && slfEntry.m_btEntryTime[0] == 0x7f
                    && slfEntry.m_btEntryTime[0] == 0x7f && slfEntry.m_btEntryTime[0] == 0x7f) {
                break;
            }

            //Entry content read - variable size,
            //이 크기만큼 다시 읽어들여야하므로
            //카운트 해놔야함.
            int nStrLength = 0;
            // The stored length counts the 8 header bytes of the entry itself, e.g. a length of 20
            // leaves 12 bytes of text.
            nStrLength = ConvertSize(slfEntry.m_btEntryLength);

            // 그리고 4바이트 + 4바이트 제거.
            nStrLength -= 8;

            if (nStrLength < 0 || !hasBytes(pEntryPos, nBufferSize, nStartPos, nStrLength)) {
                LogWrapper.e(TAG, "Entry length out of range : " + i);
                break;
            }

            //여기서 sgr 코드 제거해야 함.
            LogWrapper.d(TAG, "Entry Load sgr Start : " + nStrLength);
            // The returned buffer is one byte longer than the text and zero-filled past it, so the
            // string can hold trailing NUL characters that the dump methods remove with trim().
            byte[] decodeLine = RemoveSGRCode(pEntryPos, nStartPos, nStrLength);

             try {
                 slfEntry.m_szEntryContents = new String(decodeLine, "utf-8");
             } catch (UnsupportedEncodingException e) {
                 LogWrapper.e(TAG, "UnsupportedEncodingException occurred : " + e.getMessage(), e);
             }


            LogWrapper.d(TAG, "lyrics : " + slfEntry.m_szEntryContents);

            //Line Time Convert
            int nEntryTimes = 0;
            nEntryTimes = ConvertSize(slfEntry.m_btEntryTime);

            //여기까지읽은내용을 LDB 구조체에 대입시켜주기..
            LDBOneLine LDBLine = new LDBOneLine();

            //read time 변수(int) 대입해주기..
            LDBLine.setSyncTime(nEntryTimes);
            //read lyrics 변수(String) 대입해주기..
            LDBLine.setLyrics(slfEntry.m_szEntryContents);

            // Only the first entry with a time below 1 is dropped; later entries with such times
            // are kept.
            if (LDBLine.getSyncTime() < 1 && bFirst == true) {
                LogWrapper.e(TAG, "add Error : " + i);
                bFirst = false;
            } else {
                m_ldb10Lyrics.Add(LDBLine);
            }

            LogWrapper.d(TAG, "lyrics(time) : " + slfEntry.m_szEntryContents + "(" + nEntryTimes + ")");
            // Advances past the text so the next iteration reads the next entry's length field.
            nStartPos += nStrLength;
        }

        return true;
    }

    //4바이트 4,3,2,1 변경 출력
    public int ConvertSize(byte[] pByteSize) {
        int nSize = 0;
        int nPos = 21;

        for (int i = 0; i < 4; i++) {
            nSize += pByteSize[i] << nPos;
            nPos -= 7;
        }
        return nSize;
    }

    /**
     * Counts bytes from nStartPos up to the first zero byte, e.g. "abc\0" takes nMax from 256 to
     * 253 and returns 3. The result is -1 when no zero byte is found within nMax bytes or before
     * the array ends.
     */
    public int StringLengthWorkerA(byte[] startPos, int nStartPos, int nMax) {
        int nLength = 0;
        int cchMaxPrev = nMax;

        int i = 0;
        for (i = nStartPos; nMax > 0 && i < startPos.length && startPos[i] != 0; i++, nMax--) ;

        if (nMax == 0 || i >= startPos.length)
            nLength = -1;

        if (nLength >= 0)
            nLength = cchMaxPrev - nMax;

        return nLength;

    }

    /**
     * Copies the text until nStrLength bytes or a zero byte, skipping every control sequence that
     * starts with the bytes 0xC2 0x9B (the UTF-8 form of U+009B) and ends at the next 'm'.
     */
    public byte[] RemoveSGRCode(byte[] pEntryPos, int nStartCurPos, int nStrLength) {
        byte[] decodelyircs = new byte[nStrLength + 1];

        boolean bSGRCode = false;
        int nDestSize = 0;

        int j = 0;
        // 컬러 코드
        //lyrics 읽어들이는 for문 예쁘게 함수로 처리해버렷다..
        int i = 0;
        for (i = 0; i < nStrLength && pEntryPos[nStartCurPos + i] != 0; i++) {
            if (bSGRCode) {
                if (pEntryPos[nStartCurPos + i] == 'm') {
                    bSGRCode = false;
                }
            } else {
                byte btValue1 = pEntryPos[nStartCurPos + i];
                // Reading past the array end gives 0, so a trailing 0xC2 is copied as text.
                byte btValue2 = (nStartCurPos + i + 1 < pEntryPos.length) ? pEntryPos[nStartCurPos + i + 1] : 0;
                short preOne = (short) (btValue1 & 0xff);
                short preTwo = (short) (btValue2 & 0xff);
                if (preOne == 194 && preTwo == 155) {
                    bSGRCode = true;
                } else {
                    decodelyircs[j] = pEntryPos[nStartCurPos + i];

                    j++;
                    nDestSize++;
                }
            }
        }

        return decodelyircs;
    }

    /**
     * Uses the smaller of the given size and the real array length, and compares against nLimit -
     * nCount to avoid adding nPos and nCount; e.g. a limit of 100, nPos 95 and nCount 8 fail
     * because 95 > 92.
     */
    private static boolean hasBytes(byte[] buf, int nBufferSize, int nPos, int nCount) {
        int nLimit = Math.min(nBufferSize, buf.length);
        return nPos >= 0 && nCount >= 0 && nPos <= nLimit - nCount;
    }

    public Lyric[] DumpLyrics() {
        int nCount = m_ldb10Lyrics.getSize();

        if (nCount <= 0) {
            LogWrapper.e(TAG, "Dump Error Count : " + nCount);
        }

        // The array has one slot per stored line; a slot stays null when its line is missing.
        Lyric[] lyrics = new Lyric[nCount];

        LogWrapper.i(TAG, "Dump View Start");
        for (int i = 0; i < nCount; i++) {
            LDBOneLine LDBLine = m_ldb10Lyrics.getLyricsData(i);
            if (LDBLine == null) {
                LogWrapper.e(TAG, "Dump Error index : " + i);
                continue;
            }

            int nTimes = LDBLine.getSyncTime();
            LogWrapper.d(TAG, "Dump Time : " + nTimes);

            String strline = LDBLine.getLyrics().trim();

            LogWrapper.d(TAG, "Lyrics per line => " + strline);
            LogWrapper.d(TAG, "time => " + LDBLine.getSyncTime()/1000);


            // The time is stored in milliseconds and turned into whole seconds by integer
            // division, e.g. 12345 becomes "12".
            Lyric lyric = new Lyric(strline, String.valueOf(LDBLine.getSyncTime()/1000));
            lyrics[i] = lyric;

            LogWrapper.d(TAG, "Dump => " + strline);
        }

        return lyrics;
    }

    public Map<Integer, String> DumpLyricsMap() {
        // Keyed by whole seconds in ascending order, so a later line in the same second replaces
        // an earlier one.
        Map<Integer, String> lmap = new TreeMap<>();
        int nCount = m_ldb10Lyrics.getSize();

        if (nCount <= 0) {
            LogWrapper.e(TAG, "Dump Error Count : " + nCount);
        }

        Lyric[] lyrics = new Lyric[nCount];

        LogWrapper.i(TAG, "Dump View Start");
        for (int i = 0; i < nCount; i++) {
            LDBOneLine LDBLine = m_ldb10Lyrics.getLyricsData(i);
            if (LDBLine == null) {
                LogWrapper.e(TAG, "Dump Error index : " + i);
                continue;
            }

            int nTimes = LDBLine.getSyncTime();
            LogWrapper.d(TAG, "Dump Time : " + nTimes);

            String strline = LDBLine.getLyrics().trim();

            LogWrapper.d(TAG, "Lyrics per line => " + strline);
            LogWrapper.d(TAG, "time => " + LDBLine.getSyncTime()/1000);


            lmap.put(LDBLine.getSyncTime()/1000, strline);
            LogWrapper.d(TAG, "Dump => " + strline);
        }

        return lmap;
    }
    /**
     * Returns the untrimmed text at nIndex, or "" when the store is empty, the index is out of
     * range or the line is missing.
     */
    public String getLineLyrics(int nIndex) {
        String strLyrics = "";
        int nCount = m_ldb10Lyrics.getSize();

        if (nCount <= 0) {
            LogWrapper.e(TAG, "Dump Error Count : " + nCount);
            return strLyrics;
        }

        if (nIndex >= 0 && nCount > nIndex) {
            //해당 인덱스 값 리턴
            LDBOneLine LDBLine = m_ldb10Lyrics.getLyricsData(nIndex);
            if (LDBLine != null)
                strLyrics = LDBLine.getLyrics();
        }

        return strLyrics;
    }

    /**
     * Returns the index of the last line whose time is not after nCurTime, using the same units as
     * the stored times. It assumes the lines are stored in ascending time order.
     */
    public int getLineIndex(int nCurTime) {
        int nCurIndex = -1;
        int nCount = m_ldb10Lyrics.getSize();

        if (nCount <= 0) {
            LogWrapper.e(TAG, "Dump Error Count : " + nCount);
            return nCurIndex;
        }

        int i = 0;
        for (i = 0; i < nCount; i++) {
            LDBOneLine LDBLine = m_ldb10Lyrics.getLyricsData(i);
            if (LDBLine == null) {
                LogWrapper.e(TAG, "Dump Error index : " + i);
                continue;
            }
        
            int nTimes = LDBLine.getSyncTime();
            LogWrapper.d(TAG, "Dump Time : " + nTimes);

            // With times {1000, 5000, 9000}, 6000 stops at index 2 and returns 1, and 500 stops at
            // index 0 and is clamped to 0.
            if (nCurTime < nTimes) {
                nCurIndex = i - 1;
                if (nCurIndex < 0)
                    nCurIndex = 0;

                break;
            }
        }

        // When no line is later than nCurTime, e.g. 10000 above, the loop ends with i equal to the
        // count and the last index is returned.
        if (i == nCount && i > 0) {
            nCurIndex = nCount - 1;
        }

        if (nCurIndex == -1) {
            LogWrapper.d(TAG, "Dump index : " + i);
        }

        return nCurIndex;
    }
}
