#!/bin/bash
# Servidor Firebird 3 local (pacote Debian firebird3.0-server): instala se faltar, inicia se não
# estiver no ar (só em localhost:3050) e deixa o SYSDBA com a senha banco.sysdba.senha de backend.properties.
set -e
cd "$(dirname "$0")/.."
S=; [ "$(id -u)" = 0 ] || S=sudo
SENHA=$(sed -n 's/^banco\.sysdba\.senha=//p' backend.properties)
if ! dpkg -s firebird3.0-server >/dev/null 2>&1; then
  $S apt-get update
  $S env DEBIAN_FRONTEND=noninteractive apt-get install -y firebird3.0-server
fi
CONF=/etc/firebird/3.0/firebird.conf
grep -q '^RemoteBindAddress' $CONF || echo 'RemoteBindAddress = localhost' | $S tee -a $CONF >/dev/null
no_ar() { (exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null; }
no_ar || $S /etc/init.d/firebird3.0 start
for i in $(seq 30); do no_ar && break; sleep 1; done
no_ar || { echo "Firebird não respondeu na porta 3050" >&2; exit 1; }
if ! gsec -user sysdba -password "$SENHA" -display sysdba >/dev/null 2>&1; then
  ANTIGA=$($S sed -n 's/^ISC_PASSWORD="\?\([^"]*\)"\?/\1/p' /etc/firebird/3.0/SYSDBA.password)
  gsec -user sysdba -password "$ANTIGA" -modify sysdba -pw "$SENHA"
fi
