// Minimal Cordova JavaScript bridge for the app's light-app container.
// cordova.exec(success, fail, service, action, args) calls
// window._cordovaNative.exec(service, action, callbackId, argsJson); the native side answers with
// cordova.callbackFromNative(callbackId, isSuccess, status, [message], keepCallback) calls, either
// returned from exec (results sent during the call, evaluated here) or run in the page later.
(function () {
    if (window.cordova) { return; }
    var modules = {}, cache = {};
    var callbacks = {};
    var STATUS_OK = 1;

    function define(id, factory) { modules[id] = factory; }
    function require(id) {
        if (cache[id]) { return cache[id].exports; }
        if (!modules[id]) { throw new Error('module ' + id + ' not found'); }
        var module = { id: id, exports: {} };
        cache[id] = module;
        modules[id](require, module.exports, module);
        return module.exports;
    }

    function callbackFromNative(callbackId, isSuccess, status, args, keepCallback) {
        var cb = callbacks[callbackId];
        if (!cb) { return; }
        try {
            if (isSuccess && status === STATUS_OK) {
                if (cb.success) { cb.success.apply(null, args); }
            } else if (!isSuccess) {
                if (cb.fail) { cb.fail.apply(null, args); }
            }
        } finally {
            if (!keepCallback) { delete callbacks[callbackId]; }
        }
    }

    var callbackId = Math.floor(Math.random() * 2000000000);
    function exec(success, fail, service, action, args) {
        var id = service + (callbackId++);
        if (success || fail) { callbacks[id] = { success: success, fail: fail }; }
        if (!window._cordovaNative) {
            if (fail) { fail('no native bridge'); }
            return;
        }
        var scripts = window._cordovaNative.exec(service, action, id, JSON.stringify(args || []));
        if (scripts) { eval(scripts); }
    }

    window.cordova = {
        platformId: 'android',
        version: '1.0.0',
        callbackStatus: { NO_RESULT: 0, OK: 1 },
        define: define,
        require: require,
        exec: exec,
        callbacks: callbacks,
        callbackFromNative: callbackFromNative
    };

    function fireDeviceReady() {
        var event = document.createEvent('Events');
        event.initEvent('deviceready', false, false);
        document.dispatchEvent(event);
    }

    // cordova_plugins.js lists the plugin JS modules (file paths) to load before deviceready.
    var script = document.createElement('script');
    script.src = 'cordova_plugins.js';
    script.onload = script.onerror = function () {
        var list = [];
        try { if (modules['cordova/plugin_list']) { list = require('cordova/plugin_list'); } } catch (e) { }
        var pending = list.length;
        if (!pending) { fireDeviceReady(); return; }
        for (var i = 0; i < list.length; i++) {
            var s = document.createElement('script');
            s.src = list[i].file;
            s.onload = s.onerror = function () { if (--pending === 0) { fireDeviceReady(); } };
            document.head.appendChild(s);
        }
    };
    (document.head || document.documentElement).appendChild(script);
})();
