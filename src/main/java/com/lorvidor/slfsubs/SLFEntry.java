package com.lorvidor.slfsubs;

//엔트리 정보
public class SLFEntry {
    /**
     * Each array length must equal the size its getter returns, because LoadEntry copies that many
     * bytes into it.
     */
    public byte m_btEntryLength[] = new byte[4];//Entry 크기(자기자신 포함)
    public byte m_btEntryTime[] = new byte[4]; //Entry 시간 ( msec 단위 )
    public String m_szEntryContents = "";//Entry Line Contents (Multibyte)

    int getSizebtEntryLength() {
        return 4;
    }

    int getSizebtEntryTime() {
        return 4;
    }
}
