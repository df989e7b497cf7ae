/*
 * Stand-in for the payment gateway, which is outside code that can't be had here: a small HTTP
 * server on localhost that answers each GET in the key=value&... reply format that
 * PaymentResponseBuilder reads. It refuses a wrong security key, approves a sale with a positive
 * amount and a device id and remembers it, and refunds only a sale it approved, up to what is left
 * of it. Its key and port default to the shipped application.properties.
 */
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

class Gateway {

    static final int APPROVED = 1, DECLINED = 2, ERROR = 3

    final String securityKey
    final Map<String, BigDecimal> remaining = [:]
    private final Random random = new Random()
    private long lastTransactionId = System.currentTimeMillis()
    private HttpServer server

    static void main(String... args) {
        def settings = new Properties()
        Gateway.getResourceAsStream('/application.properties').withStream { settings.load(it) }
        int port = args ? args[0] as int : new URL(settings.endpoint).port
        new Gateway(settings.security_key).start(port)
        println "Gateway stand-in listening on http://localhost:$port/"
    }

    Gateway(String securityKey) {
        this.securityKey = securityKey
    }

    Gateway start(int port) {
        server = HttpServer.create(new InetSocketAddress(InetAddress.loopbackAddress, port), 0)
        server.createContext('/') { HttpExchange exchange ->
            def params = (exchange.requestURI.rawQuery ?: '').split('&')*.split('=', 2)
                    .findAll { it.size() == 2 }
                    .collectEntries { [(it[0]): URLDecoder.decode(it[1], 'UTF-8')] }
            def body = answer(params).collect { key, value -> "$key=$value" }.join('&').getBytes('UTF-8')
            exchange.sendResponseHeaders(200, body.length)
            exchange.responseBody.withStream { it.write(body) }
        }
        server.start()
        this
    }

    void stop() {
        server.stop(0)
    }

    synchronized Map answer(Map params) {
        String type = params.type
        if (params.security_key != securityKey) {
            return reply(ERROR, 'Authentication failed', type)
        }
        def amount = params.amount?.isBigDecimal() ? params.amount as BigDecimal : null
        if (amount == null || amount <= 0) {
            return reply(ERROR, 'Invalid amount', type)
        }
        if (type == 'sale') {
            if (!params.poi_device_id) {
                return reply(ERROR, 'Missing device id', type)
            }
            def transactionId = String.valueOf(++lastTransactionId)
            remaining[transactionId] = amount
            return reply(APPROVED, 'Approved', type, transactionId)
        }
        if (type == 'refund') {
            def left = remaining[params.transactionid]
            if (left == null) {
                return reply(DECLINED, 'Unknown transaction', type)
            }
            if (amount > left) {
                return reply(DECLINED, "Refund exceeds the $left left of the sale", type)
            }
            remaining[params.transactionid] = left - amount
            return reply(APPROVED, 'Approved', type, String.valueOf(++lastTransactionId))
        }
        reply(ERROR, 'Unsupported transaction type', type)
    }

    private Map reply(int response, String text, String type, String transactionId = '') {
        [response     : response,
         responsetext : text,
         authcode     : response == APPROVED ? String.format('%06d', random.nextInt(1000000)) : '',
         transactionid: transactionId,
         type         : type ?: '',
         response_code: response * 100]
    }
}
