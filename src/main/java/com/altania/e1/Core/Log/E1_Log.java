package com.altania.e1.Core.Log;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static logger: every caller shares one project name, one write flag and one log file, and each
 * message is appended to the file as one line.
 */
public class E1_Log {
    private static String TAG = "E1_LOG";
    private static String projectName = " ";
    /**
     * Defaults to true, so file logging is on until setAplicationName turns it off.
     */
    private static boolean criar = true;

    private static Context context;
    /**
     * Seta o contexto usado pelo scanner de midia ao criar os arquivos de log.
     * @param context contexto da aplicacao
     */
    public static void setContext(Context context) {
        // Keeps the application context, not the caller's, so a short-lived Activity is not held
        // in this static field.
        E1_Log.context = context.getApplicationContext();
    }

    /**
     * Define o nome da aplicacao e se o arquivo de log deve ser gravado
     */
    public static void setAplicationName(String appName, boolean bCriar){
        Log.d(TAG,"Valor da Flag Criar: "+bCriar);
        Log.d(TAG,"Valor nome do projeto: "+appName);
        // Goes into every log line as the second brace field, for example
        // "{dd-MM-yyyy_HH-mm-ss}{app}".
        projectName = appName;
        criar = bCriar;
    }

    /*Cria uma lista de mensagens de Debug e concatena em string separadas por ","*/
    public static void d(String... info) {
        // The joiner puts only ", " between items: ("a", "b") gives "a, b", and a single item is
        // written unchanged.
        List<String> mensagens = Arrays.asList(info);
        messageOutput(MsgType.DebugMsg, String.join(", ", mensagens));
    }
    /*Cria uma mensagem de depuracao*/
    public static void d(String info) {
        messageOutput(MsgType.DebugMsg, info);
    }

    /*Cria uma mensagem de depuracao, a partir de um valor de inteiro*/
    public static void d(int info) {
        messageOutput(MsgType.DebugMsg, String.valueOf(info));
    }
    /*Cria uma mensagem de depuracao, a partir de uma lista de inteiros e concatena em uma mesma string*/
    public static void d(Integer... info) {
        // Each value is unboxed by the loop, so a null element throws NullPointerException before
        // anything is logged.
        StringList mensages = new StringList();
        for(int i:info){
            mensages.add(Integer.toString(i));
        }
        messageOutput(MsgType.DebugMsg, mensages.join(", "));
    }
    /*Cria uma mensagem de depuracao, a partir de uma string e de um inteiro*/
    public static void d(String info, int valor) {
        // Plain concatenation with one space: ("total", 5) gives "total 5".
        String info2 = info + " " + valor;
        messageOutput(MsgType.DebugMsg, info2);
    }

    /*Cria uma lista de mensagens de Informacao e concatena em string separadas por ","*/
    public static void i(String... info) {
        List<String> mensagens = Arrays.asList(info);
        messageOutput(MsgType.InfoMsg, String.join(", ", mensagens));
    }
    /*Cria uma mensagem de Informacao*/
    public static void i(String info) {
        messageOutput(MsgType.InfoMsg, info);
    }
    /*Cria uma mensagem de informacao, a partir de um valor de inteiro*/
    public static void i(int info) {
        messageOutput(MsgType.InfoMsg, String.valueOf(info));
    }

    /*Cria uma mensagem de informacao, a partir de uma lista de inteiros e concatena em uma mesma string*/
    public static void i(Integer... info) {
        StringList mensages = new StringList();
        for(int i:info){
            mensages.add(Integer.toString(i));
        }
        messageOutput(MsgType.InfoMsg, mensages.join(", "));
    }
    /*Cria uma mensagem de informacao, a partir de uma string e de um inteiro*/
    public static void i(String info, int valor) {
        String info2 = info + " " + valor;
        messageOutput(MsgType.InfoMsg, info2);
    }

    /*Cria uma lista de mensagens de aviso e concatena em string separadas por ","*/
    public static void w(String... info) {
        List<String> mensagens = Arrays.asList(info);
        messageOutput(MsgType.WarningMsg, String.join(", ", mensagens));
    }
    /*Cria uma mensagem de aviso*/
    public static void w(String info) {
        messageOutput(MsgType.WarningMsg, info);
    }
    /*Cria uma mensagem de aviso, a partir de um valor de inteiro*/
    public static void w(int info) {
        messageOutput(MsgType.WarningMsg, String.valueOf(info));
    }
    /*Cria uma mensagem de aviso, a partir de uma lista de inteiros e concatena em uma mesma string*/
    public static void w(Integer... info) {
        StringList mensages = new StringList();
        for(int i:info){
            mensages.add(Integer.toString(i));
        }
        messageOutput(MsgType.WarningMsg, mensages.join(", "));
    }
    /*Cria uma mensagem de aviso, a partir de uma string e de um inteiro*/
    public static void w(String info, int valor) {
        String info2 = info + " " + valor;
        messageOutput(MsgType.WarningMsg, info2);
    }

    /*Cria uma lista de mensagens de erro e concatena em string separadas por ","*/
    public static void e(String... info) {
        List<String> mensagens = Arrays.asList(info);
        messageOutput(MsgType.ErrorMsg, String.join(", ", mensagens));
    }
    /*Cria uma mensagem de erro*/
    public static void e(String info) {
        messageOutput(MsgType.ErrorMsg, info);
    }
    /*Cria uma mensagem de erro, a partir de um valor de inteiro*/
    public static void e(int info) {
        messageOutput(MsgType.ErrorMsg, String.valueOf(info));
    }
    /*Cria uma mensagem de erro, a partir de uma lista de inteiros e concatena em uma mesma string*/
    public static void e(Integer... info) {
        StringList mensages = new StringList();
        for(int i:info){
            mensages.add(Integer.toString(i));
        }
        messageOutput(MsgType.ErrorMsg, mensages.join(", "));
    }
    /*Cria uma mensagem de erro, a partir de uma string e de um inteiro*/
    public static void e(String info, int valor) {
        String info2 = info + " " + valor;
        messageOutput(MsgType.ErrorMsg, info2);
    }

    /**
     * Formats one line as {timestamp}{project}{level} tab message and, when criar is set, appends
     * it to ALTANIA/e1_log.txt on external storage. IOException is only logged, so callers never see
     * a failure.
     */
    private static void messageOutput(MsgType type, String msg) {
        // A new SimpleDateFormat is built on every call because that class is not thread-safe. The
        // same stamp is reused for the backup file name, so the pattern contains no ':' or '/'.
        String dataHora = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss", Locale.getDefault()).format(new Date());
        String logmsg = String.format("{%s}{%s}", dataHora, projectName);
        // Obtém o caminho para a pasta "ALTANIA" no armazenamento externo
        String folderPath = String.format("%s/%s",
                Environment.getExternalStorageDirectory().getPath(), "ALTANIA");

        // Referência para a pasta "ALTANIA"
        File folder = new File(folderPath);

        // A level with no case adds no level tag; the message is dropped from the line.
        switch (type) {
            case DebugMsg:
                logmsg += String.format("{D} \t %s", msg);
                break;

            case InfoMsg:
                logmsg += String.format("{I} \t %s", msg);
                break;

            case WarningMsg:
                logmsg += String.format("{W} \t %s", msg);
                break;

            case ErrorMsg:
                logmsg += String.format("{E} \t %s", msg);
                break;

            default:
                break;
        }

        //escreve o arquivo de log
        if (criar){
            String filename = "e1_log.txt";
            // Cria a pasta "ALTANIA" se ela não existir
            if (!folder.exists()) {
                // The mkdirs result is ignored; if the folder cannot be made, the later file calls
                // throw IOException and land in the catch.
                folder.mkdirs();
            }
                try{

                // Cria o arquivo de log na pasta se ele não existir
                File arquivoLog = new File(folder, filename);
                    // Scanning happens only when the file is first created, not on every append,
                    // so the file shows up once to apps that read the media store.
                    if(arquivoLog.createNewFile()){
                    Log.d(TAG, "Arquivo de Log Criado: "+arquivoLog.getAbsolutePath());
                    //scaneia o arquivo recem criado para garantir que o android o reconhece
                        MediaScannerConnection.scanFile(context,new String[] {arquivoLog.getAbsolutePath()},null,new MediaScannerConnection.OnScanCompletedListener(){
                            @Override
                            public void onScanCompleted(String path, Uri uri){
                                Log.d(TAG,"Arquivo de Log Scaneado: " + path);
                            }
                        });
                }//final do scaneador
                // Abre o arquivo para adicionar informações
                FileOutputStream fos = new FileOutputStream(arquivoLog, true);
                // UTF-8 is set explicitly so accented text is encoded the same way whatever the
                // device charset.
                OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
                BufferedWriter out = new BufferedWriter(osw);

                // Escreve a informação no arquivo
                out.write(logmsg);
                out.newLine(); // Adiciona uma nova linha
                // Closing the writer flushes the data to the file before the size check runs, and
                // releases the file.
                out.close();

                    //verifica o tamanho do arquivo
                    if (arquivoLog.exists()) {
                        long tamanhoArquivo = arquivoLog.length();
                        // Rotation runs after the write, so the line that pushes the file past 100
                        // MB (104857600 bytes) stays in the old file, and the next call starts a
                        // new e1_log.txt.
                        if (tamanhoArquivo > 100 * 1024 * 1024) { // 100 MB
                            // Cria o arquivo de backup com o mesmo nome + timestamp

                            String nomeBackup = (filename.replace(".txt", "") + "_" +
                                    dataHora
                                    + ".txt");

                            File arquivoBackup = new File(folder, nomeBackup);

                            // The empty backup is created before the rename. If the rename onto an
                            // existing file fails on a given filesystem, the log keeps growing and
                            // the size check runs again on the next call.
                            if (arquivoBackup.createNewFile()) {
                                Log.d(TAG,"Arquivo de Log Backup criado: "+ arquivoBackup.getAbsolutePath());
                                MediaScannerConnection.scanFile(context,new String[] {arquivoBackup.getAbsolutePath()},null,new MediaScannerConnection.OnScanCompletedListener(){
                                    @Override
                                    public void onScanCompleted(String path, Uri uri){
                                        Log.d(TAG,"Arquivo de Log Backup escaneado: " + path);
                                    }
                                });
                            }
                            // Renomeia o arquivo atual para o nome de backup
                            if (arquivoLog.renameTo(arquivoBackup)) {
                                Log.d(TAG,"Arquivo de Log renomeado de: " + arquivoLog.getName() + " para " + arquivoBackup.getName());

                            }

                        }

                    }

            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG,"Erro na criaçao do arquivo de Log: " +e.getMessage());

            }

        }

    }

    private enum MsgType {
        DebugMsg,
        InfoMsg,
        WarningMsg,
        ErrorMsg
    }
}
