/*
 * Carries what FrameCodec.parseFrame reads from one frame: the command as its two-character hex
 * token, the declared length byte and the decoded DataMenu.
 */
package com.velderen.blelibrary.data;

/**
 * 通信协议拆包数据
 */

public class PacketData {
    private DataMenu dataMenu;
    private String cmd;
    private int dataLength;
    private String check;

    public DataMenu getDataMenu() {
        return dataMenu;
    }

    public void setDataMenu(DataMenu dataMenu) {
        this.dataMenu = dataMenu;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }


    /**
     * Keeps the length byte as it was received; parseFrame does not compare it with the number of
     * tokens.
     */
    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    @Override
    public String toString() {
        return "Data{" +
                "dataMenu=" + dataMenu +
                ", cmd='" + cmd + '\'' +
                ", dataLength=" + dataLength +
                ", check='" + check + '\'' +
                '}';
    }
}
