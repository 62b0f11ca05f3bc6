package com.lorvidor.slfsubs;

//SLF 가사 프레임 헤더 정보
//Header 및 Entry 정보의 숫자 값들은 Big endian(바이트당 7비트, MSB를 제거함)
public class SLFHeader {
    /**
     * Each array length must equal its getter's size, because LoadFrameHeader copies that many
     * bytes into it.
     */
    public byte[] m_btFrameSize = new byte[4];//Frame 크기 (4-byte)
    public byte[] m_btFrameHeaderFlag = new byte[2];
    public byte m_btEncoding = 0;
    public byte[] m_btLanguage = new byte[3];//표준 언어 코드 ISO 639－2 규격
    public String m_szMineType = "";
    /**
     * Holds 7-bit big-endian bytes that ConvertSize decodes into the entry count.
     */
    public byte[] m_btEntryCount = new byte[4];//Entry 갯수 (4-byte)

    public int getSizebtFrameSize() {
        return 4;
    }

    public int getSizebtFrameHeaderFlag() {
        return 2;
    }

    public int getSizebtEncoding() {
        return 1;
    }

    public int getSizebtLanguage() {
        return 3;
    }

    public int getSizebtEntryCount() {
        return 4;
    }
}
