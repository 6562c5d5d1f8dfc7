/*
 * Holds the application's shared constants: web service paths and remote method names, data file
 * paths, extra keys and tab labels, plus a few mutable static fields. Every member is static, so
 * callers reach it through the class and never need an instance. Each static final field set from
 * a literal is a compile-time constant, and Java copies its value into every class that reads it,
 * so an edited value only takes effect in classes recompiled against it. initTime, endTime,
 * appContext and EMPTY_STRING are not final and are shared by all code in the process; appContext
 * reads null until something assigns it.
 */
package pt.brileza.android.gestechtransport.utils;

import android.content.Context;

/**
 * Has only static members; the implicit public constructor would create an object with no state of
 * its own.
 */
public class Values {
	/**
	 * All callers share this field and endTime: a second timed operation that starts before the
	 * first ends overwrites initTime, so an elapsed time taken as endTime minus initTime holds
	 * only when timings do not overlap. Both read 0 until first assigned.
	 */
	public static long initTime; // Time when starting a function.
	public static long endTime; // Time when finishing a function.
	
	/** LICENSE */
	public static final String LICENSE_DOMAIN = "https://licensing.example/engine/";
	
	/**
	 * Has no leading slash, while LICENSE_DOMAIN ends with one, so LICENSE_DOMAIN +
	 * LICE_WEBSERVICE joins them with exactly one separator.
	 */
	public static final String LICE_WEBSERVICE = "WebServices/LicenciamentoService.asmx";
	/**
	 * The three check names share the same V100 suffix but are separate literals, so changing one
	 * of them leaves the other two as they are.
	 */
	public static final String LICE_CHECK_LICENSE = "CheckLicenceV100";
	public static final String LICE_CHECK_TOKEN = "CheckTokenV100";
	public static final String LICE_CHECK_DEVICE = "CheckDeviceV100";
	
	/** VARIOUS */
	public static final String GESTECH_TRANSPORT_PREFERENCES = "GESTECH_TRANSPORT_PREFERENCES";
	
	/** WS */
	public static final String API_NAMESPACE = "http://www.vendor.example/";
	/**
	 * API_NAMESPACE ends in a slash, so placing this name directly after it yields a single
	 * separator between the two parts.
	 */
	public static final String API_METHOD_GET_OPERATOR_DATA_TOKEN = "GetOperatorDataByToken";

	/**
	 * Starts with a slash, so any base it is appended to must not end with one, or the joined path
	 * gets a doubled slash; SALES_WEBSERVICE follows the same rule.
	 */
	public static final String GESTECH_MOBILE_WEBSERVICE = "/webservices/GestechMobileAPI.asmx";

	public static final String CONF_APP_TYPE = "GTMTR";
	
	/**
	 * Constant names and values follow no single pattern: some values are CamelCase words, others
	 * carry a lowercase gestechtransporte_ prefix, and names and values mix languages. The
	 * constant name is no guide to the value's spelling or case, so copy the value itself wherever
	 * a string must match it.
	 */
	public static final String GMW_REPORT_REV_DEV_DEF_CAR = "ReportRevDevDefCar";
	public static final String GMW_REPORT_PEDIDOS_EXPEDICAO = "ReportPedidosExpedicao";
	public static final String GMW_GET_SERIALS = "GetSerials";
	public static final String GMW_REPORT_PARAGENS = "ReportParagens";
	public static final String GMW_REPORT_ITEMS = "ReportItems";
	public static final String GMW_REPORT_PARCELAS = "ReportParcelas";
	public static final String GMW_REPORT_ACOES = "ReportAcoes";
	public static final String GMW_INICIAR_VIAGEM = "IniciarViagem";
	/**
	 * The _serials value is this value plus a suffix, yet the two are separate literals, so
	 * editing one does not update the other.
	 */
	public static final String GMW_ESTOQUE_A_DEVOLVER = "gestechtransporte_estoqueadevolver";
	public static final String GMW_ESTOQUE_A_DEVOLVER_SERIALS = "gestechtransporte_estoqueadevolver_serials";
	public static final String GMW_CARKITS_NAO_ENTREGUES = "CarkitsNaoEntregues";
	public static final String GMW_NAO_ENTREGA = "NaoEntrega";
	public static final String GMW_CONFIRMA_DIVERGENCIA = "ConfirmaDivergenciaPE";
	public static final String GMW_ENTREGA_PEDIDO_EXPEDICAO = "EntregaPedidoExpedicao";
	public static final String GMW_INDICA_CHEGADA_ARMAZEM = "IndicaChegadaArmazem";
	public static final String GMW_ENTREGA_SUPERVISOR = "EntregaSupervisor";
	public static final String GMW_ENTREGA_TECNICO = "EntregaTecnico";
	public static final String GMW_ENTREGA_CARKITS_NAO_ENTREGUES = "gestechtransporte_entregadecarkitsnaoentregues";
	public static final String GMW_REVERSA_RECEBE_TECNICO = "ReversaRecebeDoTecnico";
	public static final String GMW_DEVOLUCOES_RECEBE_TECNICO = "DevolucoesRecebeDoTecnico";
	public static final String GMW_DEFEITOS_RECEBE_TECNICO = "DefeitosRecebeDoTecnico";
	public static final String GMW_BASE_VOLANTE_RECEBE_MATERIAL_TECNICOS = "BaseVolanteRecebeMaterialTecnicos";
	public static final String GMW_MUDA_ESTADO_TRANSPORTE = "MudaEstadoTransporte";
	public static final String GMW_REOPEN_STOP_DELIVERY_CONFERENTE = "ReopenStopDeliveryConferente";
	public static final String GMW_UPDATE_PARCELA_STATUS = "UpdateStatusParcela";
	public static final String GMW_CANCELA_NAO_ENTREGA = "CancelaNaoEntrega";
	public static final String GMW_CANCELA_ENTREGA_TECNICO = "CancelaEntregaTecnico";
	public static final String GMW_CANCELA_ENTREGA_SUPERVISOR = "CancelaEntregaSupervisor";
	public static final String GMW_CONFERENTE_RECEBE_STOCK_TECNICO = "ConferenteRecebeStockTecnico";
	public static final String GMW_GET_SPECIFIC_PEDIDO_EXPEDICAO = "GetSpecificExpeditionRequest";
	public static final String GMW_REVERSA_ENTREGA_ARMAZEM = "ReversaBVEntregaArmazem";
	public static final String GMW_REOPEN_STOP = "ReopenStop";
	public static final String GMW_VERIFICA_PODE_DEVOLVER = "gestechtransporte_verificaPodeDevolver";
	public static final String GMW_VERIFICA_PODE_FECHAR_PARAGEM = "gestechtransporte_verificaPodeFecharParagem";
	public static final String GMW_FINALIZA_ENTREGAOURECOLHA = "gestechtransporte_finaliza_entregaOuRecolha";
	public static final String GMW_INICIA_ENTREGAOURECOLHA = "gestechtransporte_inicia_entregaOuRecolha";
	public static final String GMW_REGISTER_LOG = "RegistaLogViatura";

	public static final String GMW_UPDATE_STATUS = "UpdateStatus";
	public static final String GMW_ALTERA_STATUS_ENTREGA_TRANSPORTE = "gestechtransporte_alteraStatusEntregaTransporte";

	public static final String GMW_REPORT_REVERSA = "ReportReversa";
	public static final String GMW_REPORT_TECNICOS_ENTREGA_MATERIAL = "ReportTecnicosEntregaMaterial";
	public static final String GMW_REPORT_MATERIAL_ENTREGA_MATERIAL = "ReportMaterialTecnicosEntregaMaterial";
	public static final String GMW_REPORT_MATERIAL_RECEBER_BV = "ReportMaterialReceberBaseVolante";

	public static final String GMW_REPORT_SERIALS_CONFERENTE = "ReportSerialsConferente";
	public static final String GMW_REPORT_STOCK_CONFERENTE = "ReportStockConferente";
	
	/**
	 * A compile-time int, copied into each class that reads it just like the string constants
	 * above.
	 */
	public static final int LOAD_CHUNK_LIMIT = 2000;
	
	/** MAIL */
	public static final String SALES_NAMESPACE = "http://tempuri.org/";
	
	/**
	 * Begins with a slash like GESTECH_MOBILE_WEBSERVICE, and SALES_NAMESPACE ends with one, the
	 * same shape as API_NAMESPACE.
	 */
	public static final String SALES_WEBSERVICE = "/webservices/webservicesalesuppda.asmx";

	public static final String SALES_STR_KEY = "SALES_STR_KEY_PLACEHOLDER";

	public static final String SALES_METHOD_SEND_HTML_EMAIL = "Service_SendMailHTML";
	public static final String SALES_METHOD_DOWNLOAD = "Get_Data_WithFileName";
	public static final String SALES_METHOD_DOWNLOAD_INe_CHUNKS = "Get_Data_WithFileName_InChunks";
	public static final String SALES_METHOD_UPLOAD = "Upload_iPad_Data";
	public static final String SALES_METHOD_COMMUNICATION_LOG = "Mobile_InsertCommunicationLog";
	public static final String SALES_METHOD_GET_PRODUCT_STOCK = "Mobile_GetProductStock";
	
	/** IMAGES PATH */
	public static final String PATH_TO_LOGO = "/images/";
	/**
	 * Extends PATH_TO_LOGO's text by one folder. Both begin and end with a slash, so a file name
	 * appended directly gives a complete relative path.
	 */
	public static final String PATH_TO_IMAGES = "/images/Products/";
	
	public static final String FOLDER_NAME = "Android";
	
	
	// DATA FILES CHECK.
	public static final String DATA_TRANSPORTS = "gtr-v12/POSData_Transports.sql";
	/**
	 * Shares the gtr-v12/ prefix with DATA_TRANSPORTS and, unlike the web service paths, has no
	 * leading slash, so it is relative to whatever directory it is resolved against.
	 */
	public static final String DATA_CONFIGURATIONS = "gtr-v12/POSData_Configurations.sql";
	
	// EXTRA

	public static final String EXTRA_OPERATOR_NAME 		= "pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME";
	public static final String EXTRA_IS_ACTIVATION 		= "pt.brileza.gestechtransport.EXTRA_IS_ACTIVATION";
	public static final String EXTRA_LOGISTIC_BASE_NAME = "pt.brileza.gestechtransport.EXTRA_LOGISTIC_BASE_NAME";
	public static final String EXTRA_CENTRO 				= "pt.brileza.gestechtransport.CENTRO";
	/**
	 * The value ends in EXTRA_OP_ID, not EXTRA_OPERATOR_ID, so any code that uses the raw string
	 * must copy the value rather than build it from the constant name.
	 */
	public static final String EXTRA_OPERATOR_ID 			= "pt.brileza.gestechtransport.EXTRA_OP_ID";
	/**
	 * These object keys use a dotted type-name shape instead of the EXTRA_ pattern. A key's value
	 * only has to differ from every other key here, and each value in this class does; a new key
	 * must not reuse one.
	 */
	public static final String EXTRA_TRANSPORT_OBJECT 	= "pt.brileza.gestechtransport.datatypes.transports.Transport";	
	public static final String EXTRA_STOP_OBJECT 			= "pt.brileza.gestechtransport.datatypes.transports.Stops";
	public static final String EXTRA_EMPRESA 				= "pt.brileza.gestechtransport.EMPRESA";
	public static final String EXTRA_DOCUMENT 				= "pt.brileza.gestechtransport.EXTRA_DOCUMENT";
	public static final String EXTRA_FLAG 					= "pt.brileza.gestechtransport.FLAG";
	public static final String EXTRA_ENTREGAR 			= "pt.brileza.gestechtransport.EXTRA_ENTREGAR";

	public static final String EXTRA_PARCELA_OBJECT					= "pt.brileza.gestechtransport.datatypes.transports.Parcelas";
	public static final String EXTRA_EXPEDITION_REQUESTS_OBJECT		= "pt.brileza.gestechtransport.datatypes.transports.PedidosExpedicao";
	public static final String EXTRA_ENTREGA_CONFERENTE_TECNICOS_OBJECT		= "pt.brileza.gestechtransport.datatypes.transports.EntregaConferenteTecnicos";
	
	public static final String EXTRA_CHECK_LAST_DELIVERY_STOP 				= "pt.brileza.gestechtransport.EXTRA_CHECK_LAST_DELIVERY_STOP";
	public static final String EXTRA_GPS_LAT 	= "pt.brileza.gestechtransport.EXTRA_GPS_LAT";
	public static final String EXTRA_GPS_LOG 	= "pt.brileza.gestechtransport.EXTRA_GPS_LOG";
	
	public static final String EXTRA_TYPE_STOCK_VIEW 			= "pt.brileza.gestechtransport.EXTRA_TYPE_STOCK_VIEW";
	
	public static final String EXTRA_SERIALS_CONFERENTE 			= "pt.brileza.gestechtransport.EXTRA_SERIALS_CONFERENTE";
	
	public static final String EXTRA_SEARCH_KEYWORD 			= "pt.brileza.gestechtransport.EXTRA_SEARCH_KEYWORD";
	public static final String EXTRA_OCCURRENCE_ID 				= "pt.brileza.gestechtransport.EXTRA_OCCURRENCE_ID";
	
	/**
	 * ID_CENTRO and CENTRO are distinct strings, as are ID_EMPRESA and EMPRESA, so both keys of a
	 * pair can be set together without one replacing the other.
	 */
	public static final String EXTRA_ID_CENTRO 				= "pt.brileza.gestechtransport.ID_CENTRO";
	public static final String EXTRA_ID_DEPOSITO 				= "pt.brileza.gestechtransport.ID_DEPOSITO";
	public static final String EXTRA_ID_EMPRESA 				= "pt.brileza.gestechtransport.ID_EMPRESA";
	public static final String EXTRA_DEPOSITO 				= "pt.brileza.gestechtransport.DEPOSITO";
	
	public static final String EXTRA_CONFERENTE_TAG				= "pt.brileza.gestechtransport.EXTRA_CONFERENTE_TAG"; 
	
	public static final String EXTRA_INVENTORY_OP_ID 				= "pt.brileza.gestechtransport.EXTRA_INVENTORY_OP_ID";
	
	public static final String EXTRA_EMAIL					= "pt.brileza.gestechtransport.EXTRA_EMAIL";
	public static final String EXTRA_SUBJECT				= "pt.brileza.gestechtransport.EXTRA_SUBJECT";
	
	public static final String EXTRA_AGENDA_DAY 				= "pt.brileza.gestechtransport.EXTRA_AGENDA_DAY";
	
	
	// TAB
	public static final String TAB_ACTIONS 	= "Actions";
	public static final String TAB_DETAILS 	= "Details";
	public static final String TAB_STOPS	= "Stops";
	public static final String TAB_PLOTS	= "Plots";
	/**
	 * Unlike the other one-word tab labels, this value contains a space.
	 */
	public static final String TAB_EXPEDITION_REQUESTS = "Expedition Requests";

	// App context instance
	public static Context appContext;
	public static String EMPTY_STRING = "";
}
