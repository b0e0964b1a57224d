/*
 * Wraps the IDBio fingerprint reader library behind a small API that holds the Android context
 * used to open the reader's connection. init configures the library and connects, and
 * startConnection reconnects later without configuring again. capture identifies a finger, and
 * saveTemplate and deleteTemplate store or remove a template under a numeric user ID. Apart from
 * the constructor, each method catches any exception and turns it into a logged failure value
 * (false or an id of "-1"), so no library error reaches the caller.
 */
package com.example.pre_touch.Biometria;

import android.content.Context;
import android.util.Log;

import br.com.peltemex.idbio.IDBio;
import br.com.peltemex.idbio.enums.EnumRetCodes;
import br.com.peltemex.idbio.objects.BaseReturn;
import br.com.peltemex.idbio.objects.IdentifyBioData;

import java.util.HashMap;

public class ControlID {
    private static final String TAG = "ControlID_iDBio";
    private final Context context;

    public ControlID(Context context) {
        this.context = context;
    }

    /**
     * Runs IDBio.config() before opening the connection; a failure in either step is only logged,
     * so the caller can learn of it only through isConnected.
     */
    public void init() {
        try {
            IDBio.config();
            IDBio.getInstance().startConnection(context);
            Log.i(TAG, "IDBio inicializado com sucesso");
        } catch (Exception e) {
            Log.e(TAG, "Erro ao inicializar IDBio: " + e.getMessage());
        }
    }

    /**
     * Unlike init, this skips IDBio.config() and just reopens the connection with the stored
     * context.
     */
    public void startConnection() {
        try {
            IDBio.getInstance().startConnection(context);
            Log.i(TAG, "IDBio: conexão USB reiniciada");
        } catch (Exception e) {
            Log.e(TAG, "Erro ao reiniciar conexão IDBio: " + e.getMessage());
        }
    }

    /**
     * Any exception raised while querying the library is reported as not connected.
     */
    public boolean isConnected() {
        try {
            return IDBio.getInstance().isConnected();
        } catch (Exception e) {
            Log.e(TAG, "Erro ao verificar conexão IDBio: " + e.getMessage());
            return false;
        }
    }

    /**
     * The returned map always holds exactly one key, "id": the identified user's ID as text, or
     * "-1" for no match, a null result or an exception.
     */
    public HashMap<String, String> capture() {
        HashMap<String, String> response = new HashMap<>();
        try {
            IdentifyBioData data = IDBio.getInstance().CIDBIO_CaptureAndIdentify();
            // Only a SUCCESS code with a positive ID counts as a match; for example, SUCCESS with
            // ID 0 still yields "-1".
            if (data != null && data.getCodRet() == EnumRetCodes.SUCCESS && data.getId() > 0) {
                response.put("id", String.valueOf(data.getId()));
                Log.i(TAG, "IDBio: usuário identificado, ID=" + data.getId());
            } else {
                response.put("id", "-1");
                Log.w(TAG, "IDBio: dedo não reconhecido. CodRet=" + (data != null ? data.getCodRet() : "resposta nula"));
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro na captura IDBio: " + e.getMessage());
            response.put("id", "-1");
        }
        return response;
    }

    /**
     * Returns true only for a non-null result whose code is SUCCESS; any other code, a null result
     * or an exception gives false, and the code is logged when there is one.
     */
    public boolean saveTemplate(long userId, String template) {
        try {
            BaseReturn response = IDBio.getInstance().CIDBIO_SaveTemplate(userId, template);
            if (response != null && response.getCodRet() == EnumRetCodes.SUCCESS) {
                Log.i(TAG, "IDBio: template salvo com sucesso para ID=" + userId);
                return true;
            } else {
                Log.e(TAG, "IDBio: falha ao salvar template para ID=" + userId + ". CodRet=" + (response != null ? response.getCodRet() : "resposta nula"));
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao salvar template IDBio: " + e.getMessage());
            return false;
        }
    }

    /**
     * Follows the same success rule as saveTemplate.
     */
    public boolean deleteTemplate(long userId) {
        try {
            BaseReturn response = IDBio.getInstance().CIDBIO_DeleteTemplate(userId);
            if (response != null && response.getCodRet() == EnumRetCodes.SUCCESS) {
                Log.i(TAG, "IDBio: template removido para ID=" + userId);
                return true;
            } else {
                Log.e(TAG, "IDBio: falha ao remover template para ID=" + userId + ". CodRet=" + (response != null ? response.getCodRet() : "resposta nula"));
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao remover template IDBio: " + e.getMessage());
            return false;
        }
    }
}
