package com.brilador;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bb=0x7f020000;
        public static final int bk=0x7f020001;
        public static final int bn11=0x7f020002;
        public static final int bn12=0x7f020003;
        public static final int bn21=0x7f020004;
        public static final int bn22=0x7f020005;
        public static final int bo4=0x7f020006;
        public static final int bp=0x7f020007;
        public static final int bq=0x7f020008;
        public static final int br=0x7f020009;
        public static final int el1=0x7f02000a;
        public static final int el2=0x7f02000b;
        public static final int ic_launcher=0x7f02000c;
        public static final int wb=0x7f02000d;
        public static final int wk=0x7f02000e;
        public static final int wn11=0x7f02000f;
        public static final int wn12=0x7f020010;
        public static final int wn21=0x7f020011;
        public static final int wn22=0x7f020012;
        public static final int wp=0x7f020013;
        public static final int wq=0x7f020014;
        public static final int wr=0x7f020015;
    }
    public static final class id {
        public static final int MENU=0x7f060018;
        public static final int Surf1=0x7f060000;
        public static final int but1=0x7f060019;
        public static final int but2=0x7f06001a;
        public static final int but3=0x7f06001b;
        public static final int but4=0x7f06001c;
        public static final int but5=0x7f06001d;
        public static final int fGrabMask=0x7f060012;
        public static final int fGrabNotMask=0x7f060015;
        public static final int fLogin=0x7f060009;
        public static final int fPassw=0x7f06000b;
        public static final int fPort=0x7f060006;
        public static final int fServer=0x7f060004;
        public static final int fStartCmds=0x7f06000e;
        public static final int tGrabMask=0x7f060011;
        public static final int tGrabNotMask=0x7f060014;
        public static final int tLogin=0x7f060008;
        public static final int tPassw=0x7f06000a;
        public static final int tPort=0x7f060005;
        public static final int tSave=0x7f06000f;
        public static final int tServer=0x7f060003;
        public static final int tStartCmds=0x7f06000d;
        public static final int tTelCmd=0x7f060017;
        public static final int tTelnet=0x7f060016;
        public static final int tableLayout1=0x7f060001;
        public static final int tableRow1=0x7f060002;
        public static final int tableRow2=0x7f060007;
        public static final int tableRow3=0x7f06000c;
        public static final int tableRow4=0x7f060010;
        public static final int tableRow5=0x7f060013;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int r3fics=0x7f030001;
        public static final int r3telnet=0x7f030002;
    }
    public static final class menu {
        public static final int menu=0x7f050000;
    }
    public static final class string {
        public static final int about=0x7f040001;
        public static final int app_name=0x7f040000;
        public static final int fo_GrabMask=0x7f040007;
        public static final int fo_GrabNotMask=0x7f040008;
        public static final int fo_Password=0x7f040005;
        public static final int fo_Port=0x7f040003;
        public static final int fo_Save=0x7f040009;
        public static final int fo_Server=0x7f040002;
        public static final int fo_StartCmds=0x7f040006;
        public static final int fo_UserLogin=0x7f040004;
    }
}
