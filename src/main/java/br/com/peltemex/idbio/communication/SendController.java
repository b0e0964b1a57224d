package br.com.peltemex.idbio.communication;

import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import br.com.peltemex.idbio.IDBio;
import br.com.peltemex.idbio.Resposta;
import br.com.peltemex.idbio.USBManager;
import br.com.peltemex.idbio.Utils;
import br.com.peltemex.idbio.enums.EnumMessages;
import br.com.peltemex.idbio.enums.EnumParam;
import br.com.peltemex.idbio.enums.EnumRetCodes;
import br.com.peltemex.idbio.objects.BaseReturn;
import br.com.peltemex.idbio.objects.DeviceIdentificationData;
import br.com.peltemex.idbio.objects.IdentifyBioData;
import br.com.peltemex.idbio.objects.ImageData;
import br.com.peltemex.idbio.objects.ImageTemplateData;
import br.com.peltemex.idbio.objects.MatchData;
import br.com.peltemex.idbio.objects.ParameterData;
import br.com.peltemex.idbio.objects.ScoreData;
import br.com.peltemex.idbio.objects.TemplateData;
import br.com.peltemex.idbio.objects.TemplateIDsData;
import br.com.peltemex.idbio.objects.TemplateQualityData;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SendController {
    
    /**
     * This field must be set before any command is sent, or sendData throws NullPointerException.
     */
    protected USBManager usbManager;
    /**
     * Shared by every Resposta created by this controller.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Held by a command from its send until its reply, so a command from another thread waits its turn.
     */
    private final Lock commandLock = new ReentrantLock();
    
    /**
     * Captura a imagem da digital
     *
     * @return ImageData com mensagem de retorno
     */
    public ImageData CIDBIO_CaptureImage() {
        String response = getResponse("GetDedo");

        ImageData imageData = new ImageData();
        imageData.setMensagemCompletaParaAC(response);
        return imageData;
    }

    /**
     * Verifica pré-existência de digital
     *
     * @return ImageData com mensagem de retorno
     */
    public ImageData CIDBIO_CheckFingerprint() {
        String response = getResponse("GetDedoImmediate");

        ImageData imageData = new ImageData();
        imageData.setMensagemCompletaParaAC(response);
        return imageData;
    }

    /**
     * Efetua a captura e persiste em um ID
     *
     * @param idTemplate que a digital será persistida
     * @return BaseReturn com mensagem de retorno
     */
    public BaseReturn CIDBIO_CaptureAndEnroll(long idTemplate) {
        String response = getResponse(Utils.pipeJoin(new String[]{"GetAdjustedImage", String.valueOf(idTemplate)}));

        BaseReturn baseReturn = new BaseReturn();
        baseReturn.setMensagemCompletaParaAC(response);
        return baseReturn;
    }

    /**
     * Captura uma template da digital e a imagem
     *
     * @return ImageTemplateData com mensagem de retorno, template capturado e imagem
     */
    public ImageTemplateData CIDBIO_CaptureImageAndTemplate() {
        String response = getResponse("GetFingerprint");

        ImageTemplateData imageTemplateData = new ImageTemplateData();
        imageTemplateData.setMensagemCompletaParaAC(response);
        return imageTemplateData;
    }

    /**
     * Faz a captura da digital e faz um match 1 template pelo ID
     *
     * @param idTemplate que será feito o match
     * @return MatchData com o resultado do match
     */
    public MatchData CIDBIO_CaptureAndMatch(long idTemplate) {
        String response = getResponse(Utils.pipeJoin(new String[]{"MatchFingerprint", String.valueOf(idTemplate)}));
        
        MatchData matchData = new MatchData();
        matchData.setMensagemCompletaParaAC(response);
        return matchData;
    }

    /**
     * Traz o template a partir do ID
     *
     * @param idTemplate para ser realizada a busca
     * @return TemplateData com mensagem de retorno e o template retornado
     */
    public TemplateData CIDBIO_GetTemplate(long idTemplate) {
        String response = getResponse(Utils.pipeJoin(new String[]{"GetTemplate", String.valueOf(idTemplate)}));
        
        TemplateData templateData = new TemplateData();
        templateData.setMensagemCompletaParaAC(response);
        return templateData;
    }

    /**
     * Traz os IDs salvos no equipamento
     */
    public TemplateIDsData CIDBIO_GetTemplateIDs() {
        String response = getResponse("ReadBio");
        Log.d("TAG_RESPONSE", response);
        
        TemplateIDsData templateIDsData = new TemplateIDsData();
        templateIDsData.setMensagemCompletaParaAC(response);
        return templateIDsData;
    }

    /**
     * Deleta a digital do ID informado
     *
     * @param idTemplate a ser removido a digital
     */
    public BaseReturn CIDBIO_DeleteTemplate(long idTemplate) {
        String response = getResponse(Utils.pipeJoin(new String[]{"DeleteBio", String.valueOf(idTemplate)}));

        BaseReturn baseReturn = new BaseReturn();
        baseReturn.setMensagemCompletaParaAC(response);
        return baseReturn;
    }

    /**
     * Deleta todas as digitais salvas
     */
    public BaseReturn CIDBIO_DeleteAllTemplates() {
        String response = getResponse("DeleteAll");

        BaseReturn baseReturn = new BaseReturn();
        baseReturn.setMensagemCompletaParaAC(response);
        return baseReturn;
    }

    /**
     * Combina 3 templates
     *
     * @param templateA 1º template
     * @param templateB 2º template
     * @param templateC 3º template
     * @return TemplateData com mensagem de retorno e o template final
     */
    public TemplateData CIDBIO_MergeTemplates(String templateA, String templateB, String templateC) {
        String response = getResponse(Utils.pipeJoin(new String[]{"MergeTemplates", templateA, templateB, templateC}));
        
        TemplateData templateData = new TemplateData();
        templateData.setMensagemCompletaParaAC(response);
        return templateData;
    }

    /**
     * Compara 2 templates e retorna o nível de semelhança deles em formato de score
     *
     * @param templateA 1º template
     * @param templateB 2º template
     * @return ScoreData
     */
    public ScoreData CIDBIO_MatchTemplates(String templateA, String templateB) {
        String response = getResponse(Utils.pipeJoin(new String[]{"MatchTemplates", templateA, templateB}));
        
        ScoreData scoreData = new ScoreData();
        scoreData.setMensagemCompletaParaAC(response);
        return scoreData;
    }

    /**
     * Comparar 1 template com outro existente, irá receber o ID existente e o template a ser comparado.
     * O Equipamento retorna a pontuação de semelhança do template enviado com aquele do ID
     *
     * @param idTemplate a ser comparado
     * @param templateB  ser comparado
     * @return ScoreData
     */
    public ScoreData CIDBIO_MatchTemplateByID(long idTemplate, String templateB) {
        String response = getResponse(Utils.pipeJoin(new String[]{"MatchTemplateByID", String.valueOf(idTemplate), templateB}));
        
        ScoreData scoreData = new ScoreData();
        scoreData.setMensagemCompletaParaAC(response);
        return scoreData;
    }

    /**
     * Efetua a captura e retorna o ID no qual a digital está presente.
     *
     * @return IdentifyBioData matchData com mensagem de retorno e o ID e score do template
     */
    public IdentifyBioData CIDBIO_CaptureAndIdentify() {
        String response = getResponse("IdentifyBio");
               
        IdentifyBioData matchData = new IdentifyBioData();
        matchData.setMensagemCompletaParaAC(response);
        return matchData;
    }

    /**
     * Irá receber uma imagem e retornar o template dessa digital.
     *
     * @param templateFormat Formato do template
     * @param templateType   Tipo de template
     * @param image          Imagem a ser gerado o template
     * @return TemplateQualityData com mensagem de retorno com template e qualidade.
     */
    public TemplateQualityData CIDBIO_ExtractTemplateFromImage(long templateFormat, long templateType, byte[] image) {
        String base64Image = Base64.encodeToString(image, Base64.NO_WRAP);
        String response = getResponse(Utils.pipeJoin(new String[]{"ExtractTemplate", String.valueOf(templateFormat), String.valueOf(templateType), base64Image}));
        
        TemplateQualityData templateQualityData = new TemplateQualityData();
        templateQualityData.setMensagemCompletaParaAC(response);
        return templateQualityData;
    }

    /**
     * Consulta o valor do parâmetro no equipamento
     *
     * @param enumParam value que indicará o parâmetre
     * @return BaseReturn com o status da consulta do parâmetro
     */
    public BaseReturn CIDBIO_SetParameter(EnumParam enumParam) {
        Pair<String, String> moduleAttributes = ConfigUtil.getModuleAttributes(enumParam);
        // A parameter without an entry is rejected before anything is sent, as the setter does.
        if (moduleAttributes == null) {
            BaseReturn baseReturn = new BaseReturn();
            baseReturn.setCodRet(EnumRetCodes.ERROR_INVALID_ARGUMENT);
            return baseReturn;
        }
        String command = Utils.pipeJoin(new String[]{"GetConfig", moduleAttributes.first, moduleAttributes.second});
        
        String response = getResponse(command);
               
        ParameterData parameterData = new ParameterData(enumParam);
        parameterData.setMensagemCompletaParaAC(response);
        return parameterData;
    }

    /**
     * Envia o comando ao equipamento para acertar os parâmetros.
     *
     * @param enumParam value que indicará o parâmetre
     * @param value     é o parâmetro a ser definido
     * @return BaseReturn com o status do parâmetro
     */
    public BaseReturn CIDBIO_SetParameter(EnumParam enumParam, String value) {
        Pair<String, String> moduleAttributes;
        try {
            moduleAttributes = ConfigUtil.getModuleAttributes(enumParam);
            // Parameters without an entry and values that fail their rule are rejected before
            // anything is sent to the device.
            if (!(moduleAttributes != null && ConfigUtil.validateValue(enumParam, value))) {
                BaseReturn baseReturn = new BaseReturn();
                baseReturn.setCodRet(EnumRetCodes.ERROR_INVALID_ARGUMENT);
                return baseReturn;
            }
        } catch (Exception e) {
            BaseReturn baseReturn = new BaseReturn();
            baseReturn.setCodRet(EnumRetCodes.ERROR_UNKNOWN);
            return baseReturn;
        }

        // The value is not escaped, so a value containing '|' would add extra fields. The
        // validation rules above keep it out for the values they check.
        String response = getResponse(Utils.pipeJoin(new String[]{"SetConfig", moduleAttributes.first, moduleAttributes.second, value}));
        
        BaseReturn baseReturn = new BaseReturn();
        baseReturn.setMensagemCompletaParaAC(response);
        return baseReturn;
    }

    /**
     * Atualiza o firmware do aparelho
     *
     * @return BaseReturn com o status do update
     */
    public BaseReturn CIDBIO_UpdateFirmware(String path) {
        // The checksum is taken over the text of the path string, not over the file contents.
        long checksum = Utils.calculateChecksum(path);
        String response = getResponse(Utils.pipeJoin(new String[]{"UpdateFirmware", path, String.valueOf(checksum)}));
        
        BaseReturn baseReturn = new BaseReturn();
        baseReturn.setMensagemCompletaParaAC(response);
        return baseReturn;
    }

    /**
     * Irá gravar manualmente o template no equipamento, não é preciso fazer a digitalização.
     *
     * @return BaseReturn
     */
    public BaseReturn CIDBIO_SaveTemplate(long userId, String template) {
        String response = getResponse(Utils.pipeJoin(new String[]{"SaveTemplate", String.valueOf(userId), template}));
        
        BaseReturn baseReturn = new BaseReturn();
        baseReturn.setMensagemCompletaParaAC(response);
        return baseReturn;
    }

    /**
     * Traz a identificação do equipamento
     *
     * @return DeviceIdentificationData
     */
    public DeviceIdentificationData CIDBIO_GetDeviceInfo() {
        String response = getResponse("GetDeviceIdentification");
        
        DeviceIdentificationData deviceIdentificationData = new DeviceIdentificationData();
        deviceIdentificationData.setMensagemCompletaParaAC(response);
        return deviceIdentificationData;
    }

    /**
     * Cancela captura de uma digital
     *
     * @return BaseReturn com o status do cancelamento
     */
    public BaseReturn CIDBIO_CancelCapture() {
        // Sent directly, skipping sendCommand's processing check, so it still goes out while
        // another command is waiting.
        EnumRetCodes code = EnumRetCodes.SUCCESS;
        try {
            Log.d(IDBio.TAG, "SEND_COMMAND ::: CancelCapture");
            usbManager.sendData(dataWithParams("CancelCapture"));
            // The flag is cleared so the next command is not dropped, even though no reply to the
            // cancel is awaited.
            IDBio.getInstance().setProcessing(false);
        } catch (Exception e) {
            Log.d(IDBio.TAG, "SEND_COMMAND ::: CancelCapture FAILED");
            code = EnumRetCodes.ERROR_UNKNOWN;
        }

        BaseReturn baseReturn = new BaseReturn();
        baseReturn.setCodRet(code);
        return baseReturn;
    }
    
    /**
     * Blocks the caller until the next MESSAGE_RECEIVE reply arrives. The single global listener
     * means only one command can be outstanding at a time, so a second caller waits on commandLock.
     */
    private String getResponse(String command) {
        commandLock.lock();
        try {
            // With no reader connected nothing would be sent, so no reply could ever come.
            if (!IDBio.getInstance().isConnected()) return String.valueOf(EnumRetCodes.ERROR_NO_DEVICE.getCod());

            final Resposta resposta = new Resposta(lock);
        
            // The listener must be installed before sending, or a fast reply could arrive with no
            // listener and be lost.
            IDBio.getInstance().setOnMessageWaitListener(new IDDeviceListeners.OnMessageWait() {
                @Override
                public void complete(String value) {
                    // remoção do listener após a primeira resposta
                    IDBio.getInstance().setOnMessageWaitListener(null);

                    // atualiza o objeto resposta
                    resposta.responder(value);
                }
            });
        
            // If a command is still processing, nothing is sent, yet awaitRespondido still waits for a
            // reply.
            sendCommand(EnumMessages.MESSAGE_RECEIVE, command);
            return resposta.awaitRespondido();
        } finally {
            commandLock.unlock();
        }
    }
    
    private void sendCommand(EnumMessages messages, String str) {
        Log.d(IDBio.TAG , "SEND: " + messages.toString());
        if (!IDBio.getInstance().isProcessing()) {
            // Recorded before sending so the handler knows how to route the reply.
            usbManager.getHandler().setLastCommand(messages);

            // Set before sendData, so a reply that arrives quickly clears it afterwards rather
            // than before.
            IDBio.getInstance().setProcessing(true);
            Log.d(IDBio.TAG , "SEND_COMMAND ::: " + str);
            usbManager.sendData(dataWithParams(str));
        } else Log.d(IDBio.TAG, "Serial port waiting for reply");
    }
    
    /**
     * Each command is framed by one trailing newline. getBytes uses the platform default charset,
     * which is UTF-8 on Android.
     */
    private byte[] dataWithParams(String data) {
        data = data.concat("\n");
        return data.getBytes();
    }
}
