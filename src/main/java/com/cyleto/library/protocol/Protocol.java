/*
 * Declares the command numbers of the device protocol as enum positions: each constant's code
 * equals its ordinal, so NOTUSE is 0, BT_HANDSHAKE 1 and BT_SUB_CFG 66. fromCode maps a number
 * back by scanning every constant. Inserting or reordering constants renumbers every later
 * command.
 */
package com.cyleto.library.protocol;

public class Protocol {
    public enum Command {
        NOTUSE,
        BT_HANDSHAKE,//握手
        BT_ACK, //应答
        BT_CFG, //配置文件
        BT_HEARTBEAT, //心跳包
        BT_PRODUCE_NAME, //产品名字
        BT_SOFTWARE_VER, //软件版本
        BT_DC_STATUS,
        BT_DEV_VOLTAGE,//设备电压
        BT_DEV_RSSI,
        BT_DEV_NAME,
        BT_SYSTEM_TIME, //系统时间
        BT_ALARM_TIME,
        BT_DEL_ALARM_TIME,
        BT_ALARM_STATUS,
        BT_LAMP_STATUS,//灯当前模式
        BT_RGB_MODE,
        BT_RGBW_VAL,
        BT_RHYTHM_STATUS, //节奏灯状态
        BT_SCENE_MODE,//场景模式
        BT_A2DP_STATUS,
        BT_DEVICE_STATUS,
        BT_WORK_MODE, //工作模式
        BT_VOLUME,//音量
        BT_MUTE_STATUS,
        /**
         * Ordinal 25, the command byte DeviceManager.setKeyValue sends.
         */
        BT_SET_KEY_VAL, //按键
        BT_MUSIC_LIST,
        BT_MUSIC_NAME,
        BT_MUSIC_INFO,
        BT_PLAY_MUSICID, //音乐ID
        BT_PLAY_MUSIC_TOTAL,
        BT_PLAY_CUR_TIME,
        BT_PLAY_TOTAL_TIME,
        BT_PLAY_STATUS,
        BT_EQ_MODE,//均衡器模式
        BT_REP_MODE,
        BT_FM_TOTAL_CH,
        BT_FM_CUR_CH,
        BT_FM_FREQ,
        BT_FM_LIST,
        BT_FM_SEEK_STATUS,
        BT_LIST_OVER,
        BT_SHAKE,
        BT_VOLUME_TREBLE,
        BT_VOLUME_BASS,
        BT_MIC_VOLUME,
        BT_MIC_ECHO,//麦音效
        BT_MIC_REPEAT_CNT,
        BT_MIC_DELAY_TIME,
        BT_MIC_TREBLE,
        BT_MIC_BASS,
        BT_MIC_WET,
        BT_MIC_FEEDBACK,
        BT_TASK_READY,
        APP_GET_MODE_INFO,
        BT_MIC_VOICE_REMOVE,//麦音效
        BT_MIC_PRI,//麦音效
        BT_MUSIC_3D,
        BT_DAC_LOUD,
        BT_AI_ENTER,
        BT_AI_FINISH,
        BT_AI_CANCEL,
        BT_REC_INFO,
        BT_FILE_OPT,
        BT_VOICE_SUBMODE,//声音子模式
        BT_CFG_APPSET,//App 设置状态
        BT_SUB_CFG;//子模式配置

        private int code;

        Command() {
            // Copies the ordinal, so getCode and ordinal always agree.
            this.code = ordinal();
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Returns null for any unmatched number, such as a negative value or anything above 66.
         */
        public static Command fromCode(int code) {
            for (Command i : values()) {
                if (i.getCode() == code) {
                    return i;
                }
            }
            return null;
        }
    }
}
