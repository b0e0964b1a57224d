/*
 * Wraps a native serial-port API for the fixed device path in DEVICE, giving the open, write,
 * read, write-then-read and close calls a numeric result each. abrir must succeed first: it checks
 * the line settings and stores the descriptor the API returns. escrever, ler, directIO and fechar
 * return -4 while no descriptor is stored, and fechar puts the sentinel back when the port closes.
 * Each call into CommSerialAPI is wrapped by setting the static authAPI flag to true and then back
 * to false.
 */
package com.altania.e1.Balanca;

import com.xc.comportdemo.CommSerialAPI;

import java.util.ArrayList;
import java.util.Arrays;

public final class CommSerial extends CommBase {
    private int continuousReadTime;
    private int fileDescriptor;
    /**
     * Sentinel for "no port open". The constructor sets it, so abrir may proceed and the other
     * calls return -4.
     */
    private final int SEM_CONEXAO = -1;
    private final String DEVICE = "/dev/ttyUSB1";
    /**
     * Static, so it is shared by all instances. It is true only while a CommSerialAPI call is
     * running, and isAuthAPI exposes it.
     */
    private static boolean authAPI;

    CommSerial() {
        setFileDescriptor(SEM_CONEXAO);
    }

    int getContinuousReadTime() {
        return continuousReadTime;
    }

    @Override
    protected void setContinuousReadTime(int continuousReadTime) {
        this.continuousReadTime = continuousReadTime;
    }

    private int getFileDescriptor() {
        return fileDescriptor;
    }

    private void setFileDescriptor(int fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    public static boolean isAuthAPI() {
        return authAPI;
    }

    private static void setAuthAPI(boolean status) {
        CommSerial.authAPI = status;
    }

    @Override
    protected int abrir(int iBaudRate, int iDataBits, char cParityBit, int iStopBits) {
        int fd;

        // Se já houver um dispositivo aberto, retorna.
        if (getFileDescriptor() != SEM_CONEXAO)
            return -6;

        // The four checks run in order and the first failure decides the code: -815 baud rate,
        // -816 data bits, -817 parity, -818 stop bits. Example: abrir(9600, 8, 'x', 1) passes the
        // first two checks and returns -817.
        ArrayList<Integer> baudrateList = new ArrayList<>(Arrays.asList(1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200));
        ArrayList<Integer> dataBitsList = new ArrayList<>(Arrays.asList(5, 6, 7, 8));
        ArrayList<Character> parityList = new ArrayList<>(Arrays.asList('n', 'N', 'e', 'E', 'o', 'O'));
        ArrayList<Integer> stopBitList = new ArrayList<>(Arrays.asList(1, 2));

        if (!baudrateList.contains(iBaudRate)) {
            return -815;
        }

        if (!dataBitsList.contains(iDataBits)) {
            return -816;
        }

        if (!parityList.contains(cParityBit)) {
            return -817;
        }

        if (!stopBitList.contains(iStopBits)) {
            return -818;
        }

        // Abre a comunicação.

        setAuthAPI(true);
        fd = CommSerialAPI.comPortOpen(DEVICE, iBaudRate, iDataBits, cParityBit, iStopBits);
        setAuthAPI(false);

        // Any non-negative result is kept as the descriptor. On a negative result the sentinel
        // stays, so abrir can be called again.
        if (fd >= 0) {
            setFileDescriptor(fd);
            return 0;
        } else {
            return -14;
        }
    }

    /**
     * This overload opens nothing and only returns -9999.
     */
    public int abrir(int iBaudRate) {
        return -9999;
    }

    @Override
    protected int escrever(byte[] cBuffer, int iBuffTam) {
        boolean fWritten;

        // Se não houver um dispositivo aberto, retorna.
        if (getFileDescriptor() == SEM_CONEXAO)
            return -4;

        // Escreve a string.
        setAuthAPI(true);
        // Only the first iBuffTam bytes are copied, then turned into a String with the platform
        // default charset. On success the method returns iBuffTam, not a count from the API.
        fWritten = CommSerialAPI.comPortWrite(new String(Arrays.copyOf(cBuffer, iBuffTam)), getFileDescriptor());
        setAuthAPI(false);

        if (fWritten) {
            return iBuffTam;
        } else {
            return -44;
        }
    }

    @Override
    protected int ler(byte[] cAuxiliar, int iBuffTam, boolean bBlock) {
        int iNumCharRead = 0;
        String sRead;

        // Se não houver um dispositivo aberto, retorna.
        if (getFileDescriptor() == SEM_CONEXAO)
            return -4;

        if (bBlock) {
            // Leitura bloqueante não é suportada.
            return -9999;
        } else {

            // Retorna o número de bytes lidos, e não o valor da porta COM.

            setAuthAPI(true);
            sRead = CommSerialAPI.comPortRead(getFileDescriptor());
            setAuthAPI(false);

            // A null or empty read leaves cAuxiliar untouched and returns 0.
            if (sRead != null && sRead.length() != 0) {
                byte[] vetorRX = sRead.getBytes();
                int iTamDados = vetorRX.length;

                // Limita os dados ao tamanho pedido, ou reduz iBuffTam ao tamanho dos dados lidos.
                if (iTamDados > iBuffTam) {
                    // Example: 10 bytes read with iBuffTam 4 keeps 4 bytes; 3 bytes read with
                    // iBuffTam 8 lowers iBuffTam to 3.
                    vetorRX = Arrays.copyOf(vetorRX, iBuffTam);
                } else {
                    iBuffTam = iTamDados;
                }

                // The whole buffer is zeroed, so bytes from an earlier, longer read do not remain
                // after the new data.
                Arrays.fill(cAuxiliar, (byte) 0);
                int i;
                for (i = 0; i < iBuffTam && i < cAuxiliar.length; i++) {
                    cAuxiliar[i] = vetorRX[i];
                }
                // The count is the smallest of the data length, iBuffTam and cAuxiliar.length.
                iNumCharRead = i;
            }
        }

        return iNumCharRead;
    }

    @Override
    protected int directIO(byte[] cBuffer, int iBuffTam, byte[] cAuxiliar, int iAuxTam, boolean bBlock) {
        int iRc;

        // Se não houver um dispositivo aberto, retorna.
        if (getFileDescriptor() == SEM_CONEXAO)
            return -4;

        // The write result is replaced by the read result when a reply is expected; a failed
        // write is reported as it is.
        iRc = escrever(cBuffer, iBuffTam);

        // With iAuxTam of zero this is a write only, and the byte count written is returned.
        if (iAuxTam > 0 && iRc >= 0) {
            iRc = ler(cAuxiliar, iAuxTam, bBlock);
        }

        return iRc;
    }

    @Override
    protected int fechar() {

        // Se não houver um dispositivo aberto, retorna.
        if (getFileDescriptor() == SEM_CONEXAO)
            return -4;

        int iRC;

        setAuthAPI(true);
        iRC = CommSerialAPI.comPortClose(getFileDescriptor());
        setAuthAPI(false);

        // The sentinel is restored only when close returns 0. Otherwise the result is -9999 and
        // the port still counts as open.
        if (iRC == 0) {
            setFileDescriptor(SEM_CONEXAO);
            return 0;
        } else {
            return -9999;
        }
    }
}
