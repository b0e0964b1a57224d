/*
 * Opens a serial device node chosen from the board's platform property, checks the requested line
 * settings against fixed lists, and exchanges bytes through streams over a descriptor returned by
 * native code. The constructor resolves the device path once through getSerialPort. abrir must
 * then succeed before escrever, ler, directIO or fechar do any I/O, because each checks the
 * fileDescriptor flag, which abrir sets to CONEXAO_OK and fechar resets to SEM_CONEXAO. When the
 * node cannot be read or written, abrir first tries to change its mode through su.
 */
package com.SyreRix.serialPort;

import android.text.TextUtils;
import android.util.Log;

import com.altania.e1.Balanca.CommBase;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SerialPort extends CommBase {
    private final int CONEXAO_OK;
    private final int SEM_CONEXAO;

    private static final String DEFAULT_SU_PATH = "/system/xbin/su";
    private static final String TAG = "CommSerialiMin";
    /**
     * Holds only the connection flag, CONEXAO_OK or SEM_CONEXAO; the real descriptor is mFd.
     */
    private int fileDescriptor;
    /**
     * True only when the platform matched a row of HWxOUT; abrir refuses to open otherwise, except
     * on rk3562.
     */
    private boolean isImin;
    /**
     * Selects the third column of the matched HWxOUT row instead of the second.
     */
    private boolean projectFlag;
    private File device;
    private String cpu;
    private String devicePath;
    private int continuousReadTime;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;
    private FileDescriptor mFd;

    /**
     * OUT00 is an empty path, used where a platform has no alternative port.
     */
    private enum OUT {
        OUT00(""),
        OUT01("/dev/ttyS1"),
        OUT02("/dev/ttyS2"),
        OUT03("/dev/ttyS3"),
        OUT04("/dev/ttyS4"),
        OUT05("/dev/ttyS5"),
        OUT06("/dev/ttyS6"),
        OUT07("/dev/ttyS7");

        private final String out;
        OUT(String message) {
            out = message;
        }

        public String get() {
            return out;
        }
    }
    private enum HW {
        RK3288("rk3288"),
        RK3368("rk3368"),
        RK3566("rk3566"),
        RK3568("rk3568"),
        RK3399("rk3399"),
        UMS512("ums512");

        private final String hw;
        HW(String message) {
            hw = message;
        }

        public String get() {
            return hw;
        }
    }

    private ArrayList<Integer> baudrateList;
    private ArrayList<Integer> lengthList;
    private ArrayList<Character> parityList;
    private ArrayList<Integer> stopbitsList;

    /**
     * Each row holds a platform name, its default path and its path when projectFlag is set; for
     * example rk3288 with the flag gives /dev/ttyS4, while rk3368 with the flag gives an empty
     * path, so abrir returns -12.
     */
    String[][] HWxOUT;

    static {
        // Runs once at class initialisation; the native open and close need this library.
        System.loadLibrary("serialPort");
    }

    public SerialPort()  {
        CONEXAO_OK = 0;
        SEM_CONEXAO = -1;

        List<Integer> baudList = Arrays.asList(1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200);
        baudrateList = new ArrayList<>(baudList);

        List<Integer> lengList = Arrays.asList(5, 6, 7, 8);
        lengthList = new ArrayList<>(lengList);

        List<Character> pList = Arrays.asList('n', 'N', 'e', 'E', 'o', 'O');
        parityList = new ArrayList<>(pList);

        List<Integer> stopList = Arrays.asList(1, 2);
        stopbitsList = new ArrayList<>(stopList);

        HWxOUT = new String[][]{
            {HW.RK3288.get(), OUT.OUT03.get(), OUT.OUT04.get()},
            {HW.RK3368.get(), OUT.OUT01.get(), OUT.OUT00.get()},
            {HW.RK3566.get(), OUT.OUT07.get(), OUT.OUT00.get()},
            {HW.RK3568.get(), OUT.OUT03.get(), OUT.OUT04.get()},
            {HW.RK3399.get(), OUT.OUT04.get(), OUT.OUT00.get()},
            {HW.UMS512.get(), OUT.OUT02.get(), OUT.OUT00.get()}
        };

        // Starting at SEM_CONEXAO is what lets the first abrir pass its already-open check.
        setFileDescriptor(SEM_CONEXAO);
        setIsImin(false);

        // The path is fixed here, so property changes after construction are not seen.
        getSerialPort();
    }

    private void getSerialPort() {
        // On rk3562 the table is skipped and a fixed node is used.
        if (!isM11()) {
            this.cpu = getCpu().toLowerCase();
            // Fallback when no row matches; isImin then stays false, so abrir still returns -12.
            this.devicePath = OUT.OUT04.get();
            // getProjectFlag yields the first five characters of a property of 30 or more
            // characters, or an empty string.
            this.projectFlag = getProjectFlag().contains("W23");
            Log.e(TAG, "CPU = " + this.cpu);

            for (int i = 0; i < HWxOUT.length; i++){
                if(this.cpu.equalsIgnoreCase(HWxOUT[i][0])){
                    if (this.projectFlag){
                        this.devicePath = HWxOUT[i][2];
                    }else{
                        this.devicePath = HWxOUT[i][1];
                    }
                    setIsImin(true);
                    Log.e(TAG, "serialPortPath = " + this.devicePath);
                    break;
                }
            }
        }else{
            this.devicePath = "/dev/ttyS8";
        }
    }

    @Override
    public final int abrir(int baudrate, int dataBits, char verifyBits, int stopBits) {
        device = new File(this.devicePath);
        // -12 means no usable device path.
        if (this.devicePath.length() == 0) return -12;
        if (!isM11()) {
            if (!getIsImin()) return -12;
        }

        // -6 rejects a second open until fechar resets the flag.
        if (this.fileDescriptor != SEM_CONEXAO) {
            // Has been created, can not be created again
            return -6;
        }
        // Each setting must appear in its list exactly; for example a baud rate of 14400 returns
        // -815, and parity accepts either letter case.
        if(!baudrateList.contains(baudrate)) return -815; // Baudrate invalid
        if(!lengthList.contains(dataBits)) return -816; // Data length invalid
        if(!parityList.contains(verifyBits)) return -817; // Parity invalid
        if(!stopbitsList.contains(stopBits)) return -818; // Stop bit invalid

        // -13 means the node is still not readable and writable after the su attempt.
        if (!iMinPermissao(this.device)) return -13;

        // Only the path and baud rate reach the native open, with flags 0.
        mFd = open(this.device.getAbsolutePath(), baudrate, 0);
        if (mFd != null) {
            // Both streams wrap the same descriptor, mFd.
            mFileInputStream = new FileInputStream(mFd);
            mFileOutputStream = new FileOutputStream(mFd);
            setFileDescriptor(CONEXAO_OK);
            return CONEXAO_OK;
        } else {
            Log.e(TAG, "Native open returns null");
            return -14;
        }
    }

    @Override
    public final int escrever(byte[] dataIn, int len) {
        // -4 is returned by every I/O method when nothing is open.
        if (getFileDescriptor() == SEM_CONEXAO) return -4;
        try {
            if (mFileOutputStream != null) {
                Log.d(TAG, "send data: " + dataIn);
                mFileOutputStream.write(dataIn, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Once open, the result is len whether or not the write threw.
        return len;
    }

    @Override
    public final int ler(byte[] dataOut, int len, boolean waitAll) {
        if (getFileDescriptor() == SEM_CONEXAO) return -4;

        // A wait-for-all read returns -9999 without touching the port.
        if(waitAll) return -9999;
        int size = 0;

        // A single read of at most 256 bytes is taken, regardless of len.
        byte[] buffer = new byte[256];
        try {
            if (mFileInputStream != null) {
                size = mFileInputStream.read(buffer);
                Log.d(TAG, "read data: " + buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A size of 0 means nothing was read, including when the input stream is null; -1 is the
        // end of the stream, a line that hung up.
        if (size <= 0) return 0; //nenhum byte para ler

        // For example, 40 bytes read with len 16 keeps 16.
        if(size > len) size = len;

        byte[] auxByte = Arrays.copyOf(buffer, size);
        // Clearing dataOut leaves zeros after the copied bytes; the loop also stops at
        // dataOut.length, so with 10 bytes read, len 16 and an 8-byte dataOut, 8 is returned.
        Arrays.fill(dataOut, (byte) 0);
        int i = 0;
        for(i = 0; i < auxByte.length && i < dataOut.length; i++){
            dataOut[i] = auxByte[i];
        }

        return i;
    }

    //lerEscrever
    @Override
    protected int directIO(byte[] dadosIN, int qtdToWrite, byte[] dadosOUT, int qtdToRead, boolean waitAll){
        if(getFileDescriptor() == SEM_CONEXAO) return -4;
        // The write always runs before the read; with qtdToRead 0 nothing is read and the write
        // count, qtdToWrite, is returned.
        int qtdWrote = escrever(dadosIN, qtdToWrite);
        int qtdRead = qtdToRead > 0 ? ler(dadosOUT, qtdToRead, waitAll) : 0;
        int result = qtdToRead > 0? qtdRead : qtdWrote;
        return result;
    }



    //Sair
    @Override
    protected final int fechar() {
        // If a close throws, it is rethrown as a RuntimeException and the flag stays CONEXAO_OK.
        if (getFileDescriptor() == SEM_CONEXAO) return -4;
        try {
            mFileInputStream.close();
            mFileOutputStream.close();
            setFileDescriptor(SEM_CONEXAO);
            return CONEXAO_OK;
        } catch (IOException ioe) {
            throw (new RuntimeException(ioe));
        }
    }

    /**
     * fechar only closes the streams; it does not call this native close.
     */
    public native void close();

    private int getContinuousReadTime() {
        return this.continuousReadTime;
    }

    @Override
    protected void setContinuousReadTime(int continuousReadTime) {
        this.continuousReadTime = continuousReadTime;
    }

    private int getFileDescriptor() {
        return this.fileDescriptor;
    }

    private void setFileDescriptor(int fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    public boolean getIsImin() {
        return isImin;
    }

    private void setIsImin(boolean isImin) {
        this.isImin = isImin;
    }

    private static native FileDescriptor open(String path, int baudrate, int flags);

    /**
     * Calls the platform's SystemProperties.get(String) by reflection; any failure returns
     * defaultValue, while success returns whatever get gave in its place.
     */
    private static String getSystemProperties(String key, String defaultValue) {
        Class<?> clz = null;
        try {

            clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getDeclaredMethod("get", String.class);
            defaultValue = (String)get.invoke(clz, key);
        } catch (Exception e) {
            Log.d(TAG , "Unable to read system properties");
        }

        return defaultValue;
    }

    private static String getCpu() {
        // ro.board.platform.cpu is preferred when it has more than one character, else
        // ro.board.platform is read.
        String platformcpu = getSystemProperties("ro.board.platform.cpu", "");
        return platformcpu.length() > 1 ? platformcpu : getSystemProperties("ro.board.platform", "");
    }

    private static String getSystemProp(String property) {
        return getSystemProperties(property, "");
    }

    private static String getFlagBit() {
        return getSystemProp("sys.neostra_oem_id");
    }

    private static String getProjectFlag() {
        String flag = getFlagBit();
        String projectName;

        // A value shorter than 30 characters gives an empty name, so projectFlag is false.
        if(!TextUtils.isEmpty(flag) && flag.length() >= 30) {
            projectName = flag.substring(0, 5);
        } else {
            projectName = "";
        }

        return projectName;
    }

    // Tries to make the device node readable and writable via su
    private boolean iMinPermissao(File device) {
        boolean granted = true;
        if (!device.canRead() || !device.canWrite()) {
            Process su = null;
            try {
                // The command is fed to su on its standard input, followed by exit so the shell
                // ends.
                String cmd = "chmod 666 " + device.getAbsolutePath() + "\n" + "exit\n";
                su = Runtime.getRuntime().exec(DEFAULT_SU_PATH);
                su.getOutputStream().write(cmd.getBytes());
                // Closing flushes the command to su and ends its input.
                su.getOutputStream().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // su stays null when exec threw, so no access can have been granted.
            if (su == null) return false;
            try {
                // Access counts as granted only if su exited with 0 and the node is now both
                // readable and writable.
                if (su.waitFor() != 0 || !device.canRead() || !device.canWrite()) granted = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return granted;
    }

    public static boolean isM11(){
        String cpu = getSystemProperties("ro.board.platform.cpu", "");
        if (cpu.isEmpty()) cpu = getSystemProperties("ro.board.platform", "");
        // Unlike getCpu, the fallback property is read only when the first is empty, not when it
        // is one character long.
        return (cpu.length() > 1 && (cpu.equalsIgnoreCase("rk3562")));
    }
}
