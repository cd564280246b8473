/* JS side of the idaddyjs:// bridge: window.IDDApp. Loaded lines are joined with no newline, so no line comments and every statement ends with a semicolon. */
(function () {
    if (window.IDDApp) { return; }
    var messageHandlers = {};
    var responseCallbacks = {};
    var sendMessageQueue = [];
    var pendingMessages = [];
    var uniqueId = 1;

    function createFrame() {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        document.documentElement.appendChild(frame);
        return frame;
    }

    var signalFrame = createFrame();
    var returnFrame = createFrame();

    function doSend(message) {
        sendMessageQueue.push(message);
        signalFrame.src = 'idaddyjs://__QUEUE_MESSAGE__/';
    }

    function registerHandler(handlerName, handler) {
        messageHandlers[handlerName] = handler;
        var kept = pendingMessages;
        pendingMessages = [];
        for (var i = 0; i < kept.length; i++) {
            if (kept[i].handlerName === handlerName) {
                deliver(handler, kept[i]);
            } else {
                pendingMessages.push(kept[i]);
            }
        }
    }

    function deliver(handler, message) {
        var callbackResponseId = message.callbackId;
        handler(message.data, function (responseData) {
            doSend({ responseId: callbackResponseId, responseData: responseData });
        });
    }

    function callHandler(handlerName, data, responseCallback) {
        var message = { handlerName: handlerName, data: typeof data === 'string' ? data : JSON.stringify(data) };
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        doSend(message);
    }

    function _fetchQueue() {
        var messageQueueString = JSON.stringify(sendMessageQueue);
        sendMessageQueue = [];
        returnFrame.src = 'idaddyjs://return/_fetchQueue/' + encodeURIComponent(messageQueueString);
    }

    function _handleMessageFromNative(messageJSON) {
        var message = JSON.parse(messageJSON);
        if (message.responseId) {
            var responseCallback = responseCallbacks[message.responseId];
            if (responseCallback) {
                responseCallback(message.responseData);
                delete responseCallbacks[message.responseId];
            }
            return;
        }
        var handler = messageHandlers[message.handlerName];
        if (!handler) { pendingMessages.push(message); return; }
        deliver(handler, message);
    }

    window.IDDApp = {
        registerHandler: registerHandler,
        callHandler: callHandler,
        _fetchQueue: _fetchQueue,
        _handleMessageFromNative: _handleMessageFromNative
    };
})();
